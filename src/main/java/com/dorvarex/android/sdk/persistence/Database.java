/*
 * Stores payment transactions in a local SQLite database as two tables that share one internal ID:
 * one table holds each whole transaction as AES-encrypted Gson JSON with its runtime class name,
 * and the other holds a flat row of TransactionSummary fields as text for filtering and sorting.
 * getInstance hands out one shared instance and counts connections, and close releases them.
 * persist writes both rows, and fetch decrypts the document and rebuilds it using the stored class
 * name. The fetchAll methods rebuild summaries from columns by reflection. A version upgrade flags
 * a migration that re-persists every stored transaction.
 */
package com.dorvarex.android.sdk.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.transactions.TransactionSummary;
import com.dorvarex.android.sdk.util.AbstractClassTypeAdapter;
import com.dorvarex.android.sdk.util.AesEncryption;
import com.dorvarex.android.sdk.util.CardReaderClassTypeAdapter;
import com.dorvarex.android.sdk.util.DateTypeAdapter;
import com.dorvarex.android.sdk.util.FileUtils;
import com.dorvarex.android.sdk.util.ObjectTools;
import com.dorvarex.android.sdk.util.TransactionUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;

public class Database {

	/**
	 * Evaluated once when the class is initialized, so the app name must be available from
	 * SDKManager by then; each app gets its own file ending in ".app.db".
	 */
	private static final String DATABASE_NAME =
			   FileUtils.getSafeFilename(SDKManager.getAppName()) + ".app.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for existing files, which only flags a
	 * migration.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Status filters in fetchAllByKeyword match a value in either this column or
	 * STATUS2_COLUMN_NAME.
	 */
	public static final String STATUS_COLUMN_NAME = "currentStatus";

	public static final String STATUS2_COLUMN_NAME = "pendingStatus";

	/**
	 * Filled from the transaction's keywords, lowercased, and searched with LIKE.
	 */
	public static final String KEYWORD_SEARCH_COLUMN_NAME = "_Keywords";

	/**
	 * Holds epoch milliseconds as a string; the start and end time filters compare against it.
	 */
	public static final String TRANSACTION_TIME_COLUMN_NAME = "transactionTime";

	public static final String DOCUMENT_COLUMN_NAME = "Document";

	public static final String UNIVERSAL_ID_COLUMN_NAME = "ID";

	public static final String TYPE_COLUMN_NAME = "Type"; // Corresponds to the Transaction.class.getName()

	public static final String RUNNING_LOG_TABLE_NAME = "devlog";
	public static final String SESSION_LOG_TABLE_NAME = "sessionlog";

	public static final String TRANSACTIONS_SUMMARY_TABLE = "TransactionSummary";
	public static final String TRANSACTIONS_TABLE = "Transactions";

	public static final String OPERATOR_COLUMN_NAME = "operator";

	private static final String TAG = "Database";

	/**
	 * Shared by every caller of getInstance; the instance is kept after close, and this connection
	 * is reopened when needed.
	 */
	private static SQLiteDatabase sqlLiteDatabase;
	private static OpenHelper openHelper;
	private static Database instance;
	/**
	 * Incremented by every getInstance and decremented by every close; the connection closes when
	 * it reaches zero.
	 */
	private static int openConnections = 0;

    /**
     * Set by onUpgrade and consumed by getInstance, which runs migrateDataModel once and clears
     * it.
     */
    public static boolean requiresMigration = false;

	// PRIVATE CONSTRUCTOR
	private Database(Context context) {
		try {
			openHelper = new OpenHelper(context);
			// Opening a writable database runs onCreate for a new file or onUpgrade for an older
			// version. A NullPointerException, such as from a missing context, is logged and
			// rethrown.
			sqlLiteDatabase = openHelper.getWritableDatabase();
		}
		catch (NullPointerException ex) {
			Logger.logError(TAG, "Could not open " + DATABASE_NAME, ex);
			throw ex;
		}
	}

  //Opens a connection to the database, creating it if necessary and performing any migrations. Must be  closed after use.
    public static Database getInstance() {
        Context context = SDKManager.getAppContext();
        if (null == instance) {
          instance = new Database(context);
        } else {
            // A previous close that brought the count to zero leaves a closed connection, so a
            // fresh helper reopens it here.
            if (!sqlLiteDatabase.isOpen()) {
              openHelper = new OpenHelper(context);
              sqlLiteDatabase = openHelper.getWritableDatabase();
            }

            // Only reached on calls after the first. A migration flagged while the constructor
            // opened the database runs on the next getInstance call.
            if (requiresMigration) {
              migrateDataModel();
              requiresMigration = false;
            }
        }
        // Every call, including the first, counts as a connection, so each call needs a matching
        // close.
        openConnections++;

        return instance;
    }

	//Releases a connection; the database is closed when the last connection is released
	public void close() {
		// Example: two getInstance calls then two close calls take the count 2 to 1 (still open)
		// and 1 to 0 (closed).
		if (--openConnections == 0) {
			sqlLiteDatabase.close();
		}
	}
	
	public void persist(Transaction transaction) throws Exception {

		// Make sure an internal ID is set before we do anything
		if (null == transaction.getInternalId() || transaction.getInternalId().length() == 0) {
			// The internal ID is the primary key in both tables, so a missing one is rejected
			// before any write.
			throw new IllegalStateException("Cannot persist.  ID not set.");
		}

		// Only the Transactions table is checked, by counting rows with this ID, so a document
		// that cannot be decrypted or deserialized still counts as present and is updated.
		boolean existsInDatabase = DatabaseUtils.queryNumEntries(sqlLiteDatabase, TRANSACTIONS_TABLE, UNIVERSAL_ID_COLUMN_NAME + " = ?", new String[] { transaction.getInternalId() }) > 0;

		// Map the Transaction fields to the TransactionSummary fields
		TransactionSummary transactionSummary = new TransactionSummary();
		transactionSummary.mapTransactionFields(transaction);

		// Serialize the summary down into a content values object
		ContentValues values = new ContentValues();
        String transactionSummaryJson = new Gson().toJson(transactionSummary);
        transactionSummaryJson = new AesEncryption().encrypt(transactionSummaryJson);
        // Returns name/value pairs. Pairs with a null value or an empty name are skipped, so they
        // never become columns.
        String[][] items = TransactionUtility.serialize(transactionSummary);
        for (int i = 0; i < items.length; i++) {
	        if (items[i][1] != null && items[i][0].equals("") == false) {
	            values.put(items[i][0], items[i][1] );
	        }
        }        
        // ContentValues.put replaces an earlier value for the same key, so these explicit columns
        // override any serialized pair with the same name.
        if (null != transactionSummary.getCurrentStatus()) {
          values.put(STATUS_COLUMN_NAME, transactionSummary.getCurrentStatus().toString());
        }
        if (null != transactionSummary.getPendingStatus()) {
          values.put(STATUS2_COLUMN_NAME, transactionSummary.getPendingStatus().toString());
        }
        // The summary's transaction time must be non-null here, or this line throws before
        // anything is written.
        values.put(TRANSACTION_TIME_COLUMN_NAME, Long.toString(transactionSummary.getTransactionTime().getTime()));
        if (null != transaction.getKeywords()) {
          values.put(KEYWORD_SEARCH_COLUMN_NAME, transaction.getKeywords().toLowerCase());
        }
        if (! TextUtils.isEmpty(transactionSummary.getOperator())) {
           values.put(OPERATOR_COLUMN_NAME, transactionSummary.getOperator());
        }
        // The summary row records the TransactionSummary class name. The document row below
        // records the transaction's own runtime class.
        values.put(TYPE_COLUMN_NAME, transactionSummary.getClass().getName());
        values.put(UNIVERSAL_ID_COLUMN_NAME, transactionSummary.getInternalId());

		// Serialize the transaction
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(GatewayResponse.class, new AbstractClassTypeAdapter())
				.registerTypeAdapter(Endpoint.class, new AbstractClassTypeAdapter())
				.registerTypeAdapter(CardReader.class, new CardReaderClassTypeAdapter())
				.registerTypeAdapter(Date.class, new DateTypeAdapter())
				.create();

		// These adapters must match the ones fetch registers, or a stored document cannot be read
		// back into the same types.
		final String gsonString = gson.toJson(transaction);
		final String aesEncryptedString = new AesEncryption().encrypt(gsonString);

		ContentValues docValues = new ContentValues();
		docValues.put(UNIVERSAL_ID_COLUMN_NAME, transaction.getInternalId());
		docValues.put(DOCUMENT_COLUMN_NAME, aesEncryptedString);
		// fetch passes this name to Class.forName, so a subclass is restored as that subclass.
		docValues.put(TYPE_COLUMN_NAME, transaction.getClass().getName());

		// Save the transaction
		if (existsInDatabase) {
			final String[] bindArgs = { transaction.getInternalId() };
			// An update that matches no row changes nothing, so a document row without a summary
			// row stays without one.
			sqlLiteDatabase.update(TRANSACTIONS_TABLE, docValues, UNIVERSAL_ID_COLUMN_NAME + " = ?", bindArgs);
			sqlLiteDatabase.update(TRANSACTIONS_SUMMARY_TABLE, values, UNIVERSAL_ID_COLUMN_NAME + " = ?", bindArgs);
		}
		else {
			try {
				// The document goes in first. insertOrThrow throws on a constraint failure, such
				// as an ID already present in the summary table.
				sqlLiteDatabase.insertOrThrow(TRANSACTIONS_TABLE, null, docValues); // persists the entire transaction
				sqlLiteDatabase.insertOrThrow(TRANSACTIONS_SUMMARY_TABLE, null, values); // indexes the transaction
			} catch (Exception exception) {
				Logger.e("_______>>>>>______" + exception.getLocalizedMessage());
				// something went wrong with the insert so delete anything we've inserted
				delete(transaction);
				// delete removes rows with this ID from both tables, so a document inserted before
				// a failing summary insert does not remain.
				Logger.logException(exception);
				// prop up the exception so the caller can handle it
				throw exception;
			}
		}
	}

	/**
	 * Goes through fetch, so a row whose document fails to decrypt or deserialize reports false
	 * even though persist counts it as present.
	 */
	public boolean exists(String id) {
		return null != fetch(id);
	}
	
	public Transaction fetch(final String id) {
		Transaction transaction = null;
		// The ID is the primary key, so at most one row matches; an unknown ID returns null.
		Cursor cursor = sqlLiteDatabase.rawQuery("SELECT * FROM " + TRANSACTIONS_TABLE + " WHERE " + UNIVERSAL_ID_COLUMN_NAME + " = ?", new String[] { id });
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String transactionType = cursor.getString(cursor.getColumnIndex(Database.TYPE_COLUMN_NAME));
				// Map the old class name to the renamed class
				if (transactionType.equalsIgnoreCase("com.dorvarex.android.sdk.endpoints.worldnet.WorldnetTransaction")) {
					// Rows stored under a former class name are loaded as the current class.
					transactionType = "com.dorvarex.android.sdk.endpoints.AnyPayTransaction";
				}
				final String encodedTransaction = cursor.getString(cursor.getColumnIndex(Database.DOCUMENT_COLUMN_NAME));
				try {
					final String decryptedString = new AesEncryption().decrypt(encodedTransaction);
					final Gson gson = new GsonBuilder()
							.registerTypeAdapter(GatewayResponse.class, new AbstractClassTypeAdapter())
							.registerTypeAdapter(Endpoint.class, new AbstractClassTypeAdapter())
							.registerTypeAdapter(CardReader.class, new CardReaderClassTypeAdapter())
							.registerTypeAdapter(Date.class, new DateTypeAdapter())
							.create();
					// Any failure here, such as decryption, malformed JSON or an unknown class, is
					// logged, and the method returns null for that row.
					transaction = (Transaction) gson.fromJson(decryptedString, Class.forName(transactionType));
				}
				catch (Exception ex) {
					Logger.logError(TAG, "Failed to deserialize app " + id, ex);
				}
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return transaction;
	}
	
	public ArrayList<TransactionSummary> fetchAll(final String orderBy) throws IllegalAccessException {
		// With every filter null, no WHERE clause is built, so all summary rows are returned in
		// the given order, or unordered when orderBy is null.
		return fetchAllByKeyword(null, null, null, null, null, orderBy);
	}
	
	public ArrayList<TransactionSummary> fetchAllByKeyword(String keyword, String status, String operator, Date transactionStartTime, Date transactionEndTime, String orderBy) throws IllegalAccessException {
		ArrayList<TransactionSummary> transactionSummaries = new ArrayList<TransactionSummary>();
		ArrayList<String> inQuery = new ArrayList<String>();
      ArrayList<String> inQueryBindArgs = new ArrayList<>();
      StringBuilder inQueryStringBuilder = new StringBuilder();
      // Each non-null filter adds one clause and its bind arguments in matching order. Example:
      // status "DEFERRED" and operator "op1" give "(currentStatus = ? OR pendingStatus = ? ) AND
      // operator = ?" with arguments DEFERRED, DEFERRED, op1.
      if (null != status) {
        inQuery.add("(" + STATUS_COLUMN_NAME + " = ? " + " OR " + STATUS2_COLUMN_NAME + " = ? " + ")");
        inQueryBindArgs.add(status);
        inQueryBindArgs.add(status);
      }
      if (null != operator) {
         inQuery.add(OPERATOR_COLUMN_NAME + " = ? ");
         inQueryBindArgs.add(operator);
      }
      if (null != transactionStartTime) {
        inQuery.add(TRANSACTION_TIME_COLUMN_NAME + " >= ? ");
        inQueryBindArgs.add(Long.toString(transactionStartTime.getTime()));
      }
      if (null != transactionEndTime) {
        inQuery.add(TRANSACTION_TIME_COLUMN_NAME + " <= ? ");
        inQueryBindArgs.add(Long.toString(transactionEndTime.getTime()));
      }
      if (null != keyword) {
        inQuery.add(KEYWORD_SEARCH_COLUMN_NAME + " LIKE ? ");
        // The keyword is wrapped in wildcards, so it matches anywhere inside the stored keyword
        // text.
        inQueryBindArgs.add("%" + keyword + "%");
      }
      // Clauses are joined with AND, so every supplied filter must match.
      for (int i = 0; i < inQuery.size(); i++) {
          inQueryStringBuilder.append(inQuery.get(i));
          if (i < (inQuery.size() - 1)) {
              inQueryStringBuilder.append(" AND ");
          }
      }
      String inQueryString = inQueryStringBuilder.toString();
	  // An empty selection string means no WHERE clause in SQLiteDatabase.query, so every row is
	  // returned.
	  Cursor cursor = sqlLiteDatabase.query(TRANSACTIONS_SUMMARY_TABLE, null, inQueryString, inQueryBindArgs.toArray(new String[inQueryBindArgs.size()]), null, null, orderBy);
      
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TransactionSummary transactionSummary = new TransactionSummary();
				// Each summary field is filled from the column with the same name, because
				// onCreate generated the columns from these same field names.
				for (Field field : ObjectTools.getAllFields(TransactionSummary.class)) {
					int index = cursor.getColumnIndex(field.getName());
					// Fields with no matching column, such as ones added after the table was
					// created, keep their defaults.
					if (index == -1) continue;
					
					// Skip constants and static fields
					final int modifiers = field.getModifiers();
		            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
		                continue;
		            }
		            // Every column is read as text and converted by the field's declared type. A
		            // null column leaves the field at its default, and a numeric parse failure
		            // propagates to the caller.
		            String value = cursor.getString(index);
					if (value != null) {
						field.setAccessible(true);
			            if (field.getType() == String.class) {
			                field.set(transactionSummary, value);
			            } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
			                field.set(transactionSummary, Boolean.parseBoolean(value));
			            } else if (field.getType() == Integer.class || field.getType() == int.class) {
			                field.set(transactionSummary, Integer.parseInt(value));
			            } else if (field.getType() == Long.class || field.getType() == long.class) {
			                field.set(transactionSummary, Long.parseLong(value));
			            } else if (field.getType() == Double.class || field.getType() == double.class) {
			                field.set(transactionSummary, Double.parseDouble(value));
			            } else if (field.getType().isEnum()) {
			            	try {
				            	// Enum columns hold the constant's name as written by toString in
				            	// persist; a name valueOf cannot resolve is skipped.
				            	@SuppressWarnings({"unchecked", "rawtypes"})
				                Enum<?> enumValue = Enum.valueOf((Class<Enum>) field.getType(), value);
				                field.set(transactionSummary, enumValue);
			            	} catch (Exception e) {
			            		// unknown enum constants are left unset
			            	}
			            } else if (field.getType() == Date.class) {
			            	// Dates are stored as epoch milliseconds, for example "0" becomes 1
			            	// January 1970 UTC.
			            	field.set(transactionSummary, new Date(Long.valueOf(value)));
			            }
					}
				}
				// One summary is added per row, even if none of its columns held a value.
				transactionSummaries.add(transactionSummary);
			}
		}
		if (null != cursor) {
			cursor.close();
		}
      return transactionSummaries;
	}

	public ArrayList<TransactionSummary> fetchByInternalId(String internalId) throws IllegalAccessException {
		ArrayList<TransactionSummary> transactionSummaries = new ArrayList<TransactionSummary>();
		// Maps columns to fields the same way as fetchAllByKeyword. The ID is the primary key, so
		// the list holds zero or one summary.
		Cursor cursor = sqlLiteDatabase.rawQuery("SELECT * FROM " + TRANSACTIONS_SUMMARY_TABLE + " WHERE " + UNIVERSAL_ID_COLUMN_NAME + " = ?", new String[] { internalId });

		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TransactionSummary transactionSummary = new TransactionSummary();
				for (Field field : ObjectTools.getAllFields(TransactionSummary.class)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index == -1) continue;

					// Skip constants and static fields
					final int modifiers = field.getModifiers();
		            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
		                continue;
		            }
		            String value = cursor.getString(index);
					if (value != null) {
						field.setAccessible(true);
			            if (field.getType() == String.class) {
			                field.set(transactionSummary, value);
			            } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
			                field.set(transactionSummary, Boolean.parseBoolean(value));
			            } else if (field.getType() == Integer.class || field.getType() == int.class) {
			                field.set(transactionSummary, Integer.parseInt(value));
			            } else if (field.getType() == Long.class || field.getType() == long.class) {
			                field.set(transactionSummary, Long.parseLong(value));
			            } else if (field.getType() == Double.class || field.getType() == double.class) {
			                field.set(transactionSummary, Double.parseDouble(value));
			            } else if (field.getType().isEnum()) {
			            	try {
				            	@SuppressWarnings({"unchecked", "rawtypes"})
				                Enum<?> enumValue = Enum.valueOf((Class<Enum>) field.getType(), value);
				                field.set(transactionSummary, enumValue);
			            	} catch (Exception e) {
			            		// unknown enum constants are left unset
			            	}
			            } else if (field.getType() == Date.class) {
			            	field.set(transactionSummary, new Date(Long.valueOf(value)));
			            }
					}
				}
				transactionSummaries.add(transactionSummary);
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return transactionSummaries;
	}

	public ArrayList<Transaction> getAllOfflineDeferredTransactions() throws IllegalAccessException {
		// Finds summaries whose current or pending status is DEFERRED, then loads each full
		// transaction. Ones that fetch cannot rebuild are left out.
		ArrayList<TransactionSummary> offlineTransactionsList = fetchAllByKeyword(null, "DEFERRED", null, null, null, null);
		ArrayList<Transaction> resultList = new ArrayList<Transaction>();
		for (TransactionSummary transactionSummary : offlineTransactionsList) {
			Transaction localTransaction = fetch(transactionSummary.getInternalId());
			if (localTransaction != null) {
				resultList.add(localTransaction);
			}
		}
		return resultList;
	}

	public int offlineDeferredTransactionsCount() {
		try {
			// Any failure, including a parse error while mapping rows, is reported as a count of
			// 0.
			ArrayList<TransactionSummary> offlineTransactionsList = fetchAllByKeyword(null, "DEFERRED", null, null, null, null);
			return offlineTransactionsList.size();
		} catch (Exception ignored) {
			return 0;
		}
	}

	public void delete(Transaction transaction) {
		delete(transaction.getInternalId());
	}

	public void delete(TransactionSummary existing) {
		delete(existing.getInternalId());
	}

	public void delete(String id) {
		// Removes the summary row and then the document row for the ID; an ID with no rows deletes
		// nothing and raises no error.
		final String[] bindArgs = { id };
		sqlLiteDatabase.delete(TRANSACTIONS_SUMMARY_TABLE, UNIVERSAL_ID_COLUMN_NAME + " = ?", bindArgs);
		sqlLiteDatabase.delete(TRANSACTIONS_TABLE, UNIVERSAL_ID_COLUMN_NAME + " = ?", bindArgs);
	}
	
	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			// Passing DATABASE_VERSION makes SQLiteOpenHelper compare it with the file's stored
			// version and choose onCreate or onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

        @Override
        public void onCreate(SQLiteDatabase db) {
            final StringBuilder sb = new StringBuilder("CREATE TABLE " + TRANSACTIONS_SUMMARY_TABLE + "(");
            // The ID and keyword columns come first. The loop below skips a field named ID so the
            // column is not declared twice.
            sb.append(UNIVERSAL_ID_COLUMN_NAME + " TEXT PRIMARY KEY, ");
            sb.append(KEYWORD_SEARCH_COLUMN_NAME + " TEXT, ");

            // Every non-static, non-final field of TransactionSummary becomes a TEXT column, which
            // is why all summary values round-trip as strings.
            for (Field field : ObjectTools.getAllFields(TransactionSummary.class)) {
                final int modifiers = field.getModifiers();
                // Skip constants and static fields
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                if (field.getName().equals(UNIVERSAL_ID_COLUMN_NAME)) {
                    continue;
                }
                sb.append(field.getName() + " TEXT,");
            }
            // Drops the comma after the last field column so the closing parenthesis completes
            // valid SQL.
            final String substring = sb.toString().substring(0, sb.length() - 1);
            db.execSQL(substring + ")");
            
                db.execSQL("CREATE TABLE " + TRANSACTIONS_TABLE + " (" + UNIVERSAL_ID_COLUMN_NAME + " TEXT PRIMARY KEY, " + DOCUMENT_COLUMN_NAME + " TEXT, " + TYPE_COLUMN_NAME + " TEXT)");

            db.setVersion(DATABASE_VERSION);
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No data is changed here; the flag makes the next getInstance call re-persist
			// everything through migrateDataModel.
			if (oldVersion < DATABASE_VERSION) {
                Log.i(TAG, "Upgrading database from " + oldVersion + " to " + newVersion);
                requiresMigration = true;
			}
		}

	}

	private static void migrateDataModel() {
        Log.i(TAG, "Data migration started");

        // Cleared before re-persisting below, so any getInstance call made along the way does not
        // start this migration again.
        requiresMigration = false;
        // All re-persisted rows share one SQLite transaction, so either every change is committed
        // or none is.
        sqlLiteDatabase.beginTransaction();
        try {
            // Re-persist every stored transaction so its summary row is rebuilt
            ArrayList<TransactionSummary> summaries = instance.fetchAll(null);
            if (null == summaries) {
                Log.i(TAG, "No apps to update");
            } else {
                Log.i(TAG, "Updating image resources for " + summaries.size() + " apps");
                for (TransactionSummary summary : summaries) {
                	Transaction transaction = instance.fetch(summary.getInternalId());
                	if (transaction != null) {
                		transaction.persist();
                	}
                }
            }
            // Marked successful only if every transaction was handled. Otherwise the logged
            // exception leaves it unmarked, and endTransaction rolls back all changes.
            sqlLiteDatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        sqlLiteDatabase.endTransaction();

    }

    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy) {
        Cursor result;
        try {
            // Exceptions, such as an unknown table or column, become a null result. Callers must
            // check for null and close any cursor they receive.
            result = sqlLiteDatabase.query(tableName, columns, where, whereArgs, groupBy, having, orderBy);
        } catch (Exception ignored) {
            result = null;
        }
        return result;
    }

    public Cursor rawQuery(String sql) {
        Cursor result;
        try {
            // The SQL runs with no bind arguments. A failure returns null instead of throwing, and
            // the caller owns closing the cursor.
            result = sqlLiteDatabase.rawQuery(sql, null);
        } catch(Exception ignored) {
            result = null;
        }
        return result;
    }
}
