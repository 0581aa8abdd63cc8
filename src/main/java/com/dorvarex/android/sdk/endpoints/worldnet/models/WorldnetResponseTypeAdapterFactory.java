/*
 * Turns gateway JSON into one of three results, chosen by the exact type Gson asks for: terminal
 * settings, a page of fetched transactions, or, for any other type, a single gateway response. The
 * settings branch copies each field only when its key is present, so absent keys leave the
 * object's defaults. The fetch branch builds one AnyPayTransaction per summary entry and takes the
 * portfolio and endpoint from the Terminal singleton. The settings and fallback branches call the
 * stored Gson for nested objects, so they depend on the instance passed to the one-argument
 * constructor.
 */
package com.dorvarex.android.sdk.endpoints.worldnet.models;

import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.worldnet.WorldnetEndpoint;
import com.dorvarex.android.sdk.models.BatchStatus;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.TLV;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One JsonDeserializer<Object> serves every target type; deserialize compares typeOfT and builds
 * the matching result by hand.
 */
public class WorldnetResponseTypeAdapterFactory implements JsonDeserializer<Object> {

	/**
	 * Delegate for nested parsing: applications, certificate lists, merchant details and the whole
	 * WorldnetResponse in the fallback branch.
	 */
	private Gson gson;

    /**
     * Leaves gson null; the fetch branch never uses gson, but the fallback branch and the settings
     * keys applications, caCertificates, revokedCaCertificates and merchantDetails all call it.
     */
    public WorldnetResponseTypeAdapterFactory(){}

	public WorldnetResponseTypeAdapterFactory(Gson gson) {
		this.gson = gson;
	}

	/**
	 * Constant for JSON property emvTags
	 */
	private static final String EMV_TAGS = "emvTags";
	
	/**
	 * typeOfT is matched with equals, so only these exact classes take the hand-written branches;
	 * subclasses and parameterized types fall through to the WorldnetResponse branch.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (typeOfT.equals(WorldnetTerminalSettings.class)) {
            WorldnetTerminalSettings settings = new WorldnetTerminalSettings();
            JsonObject object = json.getAsJsonObject();
            // Each flag is set only when its key exists; Gson's getAsBoolean throws if the value
            // is an object or array.
            if (object.has("allowCardholderSignatureBypass")) {
                settings.setAllowCardholderSignatureBypass(object.get("allowCardholderSignatureBypass").getAsBoolean());
            }

            if (object.has("allowKeyed")) {
                settings.setAllowKeyed(object.get("allowKeyed").getAsBoolean());
            }

            if (object.has("allowMsrFallback")) {
                settings.setAllowMsrFallback(object.get("allowMsrFallback").getAsBoolean());
            }

            if (object.has("allowTax")) {
                settings.setAllowTax(object.get("allowTax").getAsBoolean());
            }

            if (object.has("allowTip")) {
                settings.setAllowTip(object.get("allowTip").getAsBoolean());
            }

            if (object.has("allowUnreferenced")) {
                settings.setAllowUnreferenced(object.get("allowUnreferenced").getAsBoolean());
            }

            if(object.has("avsCompulsory")) {
                settings.setAvsCompulsory(object.get("avsCompulsory").getAsBoolean());
            }

            if(object.has("avsEnabled")) {
                settings.setAvsEnabled(object.get("avsEnabled").getAsBoolean());
            }

            if(object.has("enableAutomaticSettle")) {
                settings.setEnableAutomaticSettle(object.get("enableAutomaticSettle").getAsBoolean());
            }

            if (object.has("enableCardHolderReceipt")) {
                settings.setEnableCardHolderReceipt(object.get("enableCardHolderReceipt").getAsBoolean());
            }

            if (object.has("forceSecureCardValidation")) {
                settings.setForceSecureCardValidation(object.get("forceSecureCardValidation").getAsBoolean());
            }

            if (object.has("validateSecureCardSecurity")) {
                settings.setValidateSecureCardSecurity(object.get("validateSecureCardSecurity").getAsBoolean());
            }

            if(object.has("type")) {
                settings.setType(object.get("type").getAsString());
            }
            // The list comes wrapped in an object, as {"applications":{"application":[...]}};
            // getAsJsonArray throws IllegalStateException if "application" holds a single object
            // instead of an array.
            if(object.has("applications") && object.get("applications").getAsJsonObject().has("application"))
            {
                // The TypeToken keeps the element type, so Gson builds Application instances
                // rather than generic maps.
                Type apps = new TypeToken<ArrayList<Application>>() {}.getType();

                ArrayList<Application> objApps = gson.fromJson(object.get("applications").getAsJsonObject().get("application").getAsJsonArray(), apps);
                settings.setApplications(objApps);
            }

            if(object.has("caCertificates") && object.get("caCertificates").getAsJsonObject().has("caCertificate")) {
                // A raw ArrayList is enough here because JSON strings come back as String
                // elements.
                ArrayList<String> certificates = gson.fromJson(object.get("caCertificates").getAsJsonObject().get("caCertificate").getAsJsonArray(), ArrayList.class);
                settings.setCaCertificates(certificates);
            }

            if(object.has("revokedCaCertificates") && object.get("revokedCaCertificates").getAsJsonObject().has("revokedCaCertificate")) {
                ArrayList<String> revoked = gson.fromJson(object.get("revokedCaCertificates").getAsJsonObject().get("revokedCaCertificate").getAsJsonArray(), ArrayList.class);
                settings.setRevokedCaCertificates(revoked);
            }

            // Only the first currency is kept: ["EUR","USD"] sets "EUR". An empty array leaves the
            // currency unset.
            if(object.has("currencies") && object.get("currencies").getAsJsonObject().has("currency")) {
                JsonArray array = object.get("currencies").getAsJsonObject().get("currency").getAsJsonArray();
                if(array.size() > 0) {
                    settings.setCurrency(array.get(0).getAsString());
                }
            }

            // Extra address lines are folded into the single address with ", ": address "1 Main
            // St" plus address2 "Suite 4" gives "1 Main St, Suite 4", and address3 is then
            // appended the same way.
            if(object.has("merchantDetails")) {
                JsonObject merchantDetails = object.getAsJsonObject("merchantDetails");
                Merchant merchant = gson.fromJson(merchantDetails, Merchant.class);
                if(merchantDetails.has("address2")) {
                    merchant.setAddress(merchant.getAddress() + ", " + merchantDetails.get("address2").getAsString());
                }
                if(merchantDetails.has("address3")) {
                    merchant.setAddress(merchant.getAddress() + ", " + merchantDetails.get("address3").getAsString());
                }
                settings.setMerchantDetails(merchant);
            }

            // Each emvTag entry must carry hex, value and description. A missing key makes get
            // return null, so getAsString throws NullPointerException.
            if(object.has(EMV_TAGS)) {
                JsonObject emvTags = object.getAsJsonObject(EMV_TAGS);
                if(emvTags.has("emvTag"))  {
                    ArrayList<TLV> emv = new ArrayList<TLV>();
                    for (JsonElement element : emvTags.get("emvTag").getAsJsonArray()) {
                        TLV tlv = new TLV();
                        tlv.tag = element.getAsJsonObject().get("hex").getAsString();
                        tlv.value = element.getAsJsonObject().get("value").getAsString();
                        tlv.description = element.getAsJsonObject().get("description").getAsString();

                        emv.add(tlv);
                    }
                    settings.setEmvTags(emv);
                }
            }

            // A tax entry is added even when it has none of the three keys. A percentage of "7.5"
            // becomes Amount("7.5%"), and uid 3 becomes the display name "Tax UID 3".
            if(object.has("terminalTaxes")) {
                JsonObject taxes =  object.getAsJsonObject("terminalTaxes");
                if(taxes.has("terminalTax")) {
                    ArrayList<TaxLineItem> taxArray = new ArrayList<TaxLineItem>();
                    for (JsonElement element : taxes.get("terminalTax").getAsJsonArray()) {
                        TaxLineItem taxLineItem = new TaxLineItem();
                        if(element.getAsJsonObject().has("percentage"))
                            taxLineItem.rate = new Amount(element.getAsJsonObject().get("percentage").getAsString() + "%");
                        if(element.getAsJsonObject().has("name"))
                            taxLineItem.name = element.getAsJsonObject().get("name").getAsString();
                        if(element.getAsJsonObject().has("uid"))
                            taxLineItem.displayName = "Tax UID " + element.getAsJsonObject().get("uid").getAsString();
                        taxArray.add(taxLineItem);
                    }

                    settings.setTaxList(taxArray);
                }

            }

            // FIXED_AMOUNT maps to type "Fixed" with the raw amount, and PERCENTAGE maps to
            // "Percentage" with a "%" suffix, e.g. "10" becomes "10%". Both store uid as the name.
            // Any other or missing tipType still adds an item, with no fields set.
            if(object.has("terminalTips")) {
                JsonObject tips = object.getAsJsonObject("terminalTips");
                if(tips.has("terminalTip")) {
                    ArrayList<TipLineItem> tipsArray = new ArrayList<TipLineItem>();
                    for (JsonElement element : tips.get("terminalTip").getAsJsonArray()) {
                        TipLineItem lineItem = new TipLineItem();
                        if(element.getAsJsonObject().has("tipType")) {
                            if(element.getAsJsonObject().get("tipType").getAsString().equalsIgnoreCase("FIXED_AMOUNT")) {
                                lineItem.type = "Fixed";
                                if(element.getAsJsonObject().has("amount")) {
                                    lineItem.rate = new Amount(element.getAsJsonObject().get("amount").getAsString());
                                }
                                if(element.getAsJsonObject().has("uid")) {
                                    lineItem.name = element.getAsJsonObject().get("uid").getAsString();
                                }
                            } else if(element.getAsJsonObject().get("tipType").getAsString().equalsIgnoreCase("PERCENTAGE")) {
                                lineItem.type = "Percentage";
                                if(element.getAsJsonObject().has("percentage")) {
                                    lineItem.rate = new Amount(element.getAsJsonObject().get("percentage").getAsString() + "%");
                                }
                                if(element.getAsJsonObject().has("uid")) {
                                    lineItem.name = element.getAsJsonObject().get("uid").getAsString();
                                }
                            }
                        }
                        tipsArray.add(lineItem);
                    }
                    settings.setTipList(tipsArray);
                }
            }

            return settings;
        } else if (typeOfT.equals(FetchTransactionResponse.class)) {
            FetchTransactionResponse response = new FetchTransactionResponse();
            ArrayList<AnyPayTransaction> transactions = new ArrayList<AnyPayTransaction>();
            JsonObject object  = json.getAsJsonObject();
            if(object.has("totalCount")) {
                response.setTotalCount(object.get("totalCount").getAsInt());
            }
            if(object.has("totalSummary")) {
                response.setTotalSummary(object.get("totalSummary").getAsString());
            }

            if(object.has("transactionSummary")) {
                // Each summary must hold keyedCard, amount, uniqueRef, orderId, transactionDate,
                // transactionStatus, transactionType and transactionState. Any absent key throws
                // NullPointerException when it is read.
                for (JsonElement element : object.get("transactionSummary").getAsJsonArray()) {
                    JsonObject transaction = element.getAsJsonObject();
                    JsonObject keyedCard = transaction.get("keyedCard").getAsJsonObject();
                    JsonObject amount = transaction.get("amount").getAsJsonObject();

                    AnyPayTransaction anyPayTran = new AnyPayTransaction();
                    anyPayTran.setId(transaction.get("uniqueRef").getAsString());
                    // Portfolio and endpoint come from the Terminal singleton when parsing runs,
                    // not from the JSON.
                    anyPayTran.setPortfolio(Terminal.getInstance().getPortfolio());
                    anyPayTran.setOrderId(transaction.get("orderId").getAsString());
                    anyPayTran.setEndpoint(Terminal.getInstance().getEndpoint(WorldnetEndpoint.class));
                    anyPayTran.setCurrency(amount.get("currency").getAsString());

                    WorldnetResponse wnr = new WorldnetResponse();
                    if(keyedCard.has("cardNumber")) {
                        wnr.setCardNumber(keyedCard.get("cardNumber").getAsString());
                    }
                    if(keyedCard.has("expiryDate")) {
                        wnr.setExpiryDate(keyedCard.get("expiryDate").getAsString());
                    }
                    wnr.setUniqueRef(transaction.get("uniqueRef").getAsString());
                    wnr.setAuthorizedAmount(amount.get("amount").getAsBigDecimal());

                    if(keyedCard.has("cardHolderName")) {
                        wnr.setCardHolderName(keyedCard.get("cardHolderName").getAsString());
                    }
                    if(keyedCard.has("cardType")) {
                        wnr.setCardType(keyedCard.get("cardType").getAsString());
                    }

                    wnr.setDateTime(transaction.get("transactionDate").getAsString());

                    // The raw gateway status string is stored as the approval code.
                    wnr.setApprovalCode(transaction.get("transactionStatus").getAsString());

                    // COMPLETE, READY and VOID count as approved with code "A", and DECLINED gives
                    // code "D". Every other status sets only currentStatus to UNKNOWN, leaving
                    // status and code unset.
                    if (transaction.get("transactionStatus").getAsString().equalsIgnoreCase("COMPLETE") || transaction.get("transactionStatus").getAsString().equalsIgnoreCase("READY")
                            || transaction.get("transactionStatus").getAsString().equalsIgnoreCase("VOID")
                            ) {
                        anyPayTran.setCurrentStatus(TransactionStatus.APPROVED);
                        anyPayTran.setStatus(TransactionStatus.APPROVED);
                        wnr.setCode("A");
                    } else if (transaction.get("transactionStatus").getAsString().equalsIgnoreCase("DECLINED")) {
                        anyPayTran.setCurrentStatus(TransactionStatus.DECLINED);
                        anyPayTran.setStatus(TransactionStatus.DECLINED);
                        wnr.setCode("D");
                    } else {
                        // Mark the transaction as unknown status only if it does not fall into above mapping
                        anyPayTran.setCurrentStatus(TransactionStatus.UNKNOWN);
                    }

                    // Runs after wnr has its card, amount, date and code, so the transaction
                    // receives all of them.
                    anyPayTran.applyGatewayResponse(wnr);
                    anyPayTran.setInternalId(transaction.get("orderId").getAsString());
                    // The summary gives one amount, so subtotal and total are both set to it:
                    // amount 12.50 yields subtotal 12.50 and total 12.50.
                    anyPayTran.setSubtotal(new Amount(amount.get("amount").getAsBigDecimal()));
                    anyPayTran.setTotalAmount(new Amount(amount.get("amount").getAsBigDecimal()));

                    // SALE and REFUND map to their types, compared ignoring case. Any other
                    // transactionType leaves the type unset.
                    if (transaction.get("transactionType").getAsString().equalsIgnoreCase("SALE")) {
                        anyPayTran.setTransactionType(TransactionType.SALE);

                        if (transaction.get("transactionType").getAsString().equalsIgnoreCase("VOID")) {
                            anyPayTran.setTransactionType(TransactionType.VOID);
                        }
                    } else if (transaction.get("transactionType").getAsString().equalsIgnoreCase("REFUND")) {
                        anyPayTran.setTransactionType(TransactionType.REFUND);
                    }
                    // BatchStatus.valueOf needs the exact, case-sensitive constant name and throws
                    // IllegalArgumentException for any other value.
                    anyPayTran.setBatchStatus(BatchStatus.valueOf(transaction.get("transactionState").getAsString()));

                    transactions.add(anyPayTran);
                }

                response.setTransactions(transactions);
            }

            return response;
        }

		// For every other type, the JSON is read as a WorldnetResponse by the stored Gson, and
		// then emvTags is normalized into a list.
		WorldnetResponse response = gson.fromJson(json, WorldnetResponse.class);
        // json must be an object. get returns null when emvTags is absent, and the parsed response
        // is then returned unchanged.
        JsonElement currentElement = json.getAsJsonObject().get(EMV_TAGS);
		if (null != currentElement) {
			if (currentElement.isJsonArray()) {
				// Each array element is mapped by hand, hex to tag, and must have hex, value and
				// description.
				JsonArray array = context.deserialize(currentElement.getAsJsonArray(), JsonArray.class);
                ArrayList<TLV> emvTags = new ArrayList<TLV>();
                for (JsonElement element : array) {
                    TLV tlv = new TLV();
                    tlv.tag = element.getAsJsonObject().get("hex").getAsString();
                    tlv.value = element.getAsJsonObject().get("value").getAsString();
                    tlv.description = element.getAsJsonObject().get("description").getAsString();

                    emvTags.add(tlv);
                }

				response.setEmvTags(emvTags);
			} else if (currentElement.isJsonObject()) {
				// A single object is read through the context by TLV's own field mapping rather
				// than the hex mapping above. It is then wrapped in a mutable one-element list.
				TLV object = context.deserialize(currentElement.getAsJsonObject(), TLV.class);
				response.setEmvTags(new ArrayList<TLV>(Arrays.asList(object)));
			} else {
				// A primitive value, or an explicit JSON null (which Gson stores as JsonNull, not
				// Java null), reaches this line and fails parsing.
				throw new JsonParseException("Unsupported type of monument element");
			}
		}
		return response;
	}

}
