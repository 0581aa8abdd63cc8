/*
 * Keeps configuration as a Gson JSON tree whose values are addressed by paths such as "a.b" or
 * "items[2].name", with 1-based array indices. getJsonElement walks a path, getPropertyAs and the
 * typed getters convert what it finds, and setProperty writes a value, creating missing
 * intermediate objects. Every write also stamps "dateModified" at the root, and merge reads that
 * stamp to decide which tree's values win. The tree is mutated in place and shared by reference,
 * so only clone gives an independent copy.
 */
package com.dorvarex.android.sdk.configuration;

import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.models.SurchargeLineItem;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.AmountJsonAdapter;
import com.dorvarex.android.sdk.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@com.google.gson.annotations.JsonAdapter(com.dorvarex.android.sdk.configuration.ConfigurationAdapter.class)
public class Configuration implements Serializable {
    protected JsonObject underlying;
    /**
     * Although transient, this still survives Java serialization because writeObject and
     * readObject handle it explicitly.
     */
    protected transient String descriptor;

    public Configuration() {
        this.underlying = new com.google.gson.JsonObject();
    }

    public Configuration(com.google.gson.JsonObject underlying) {
        this.underlying = underlying;
    }

    public Configuration withDescriptor(String descriptor) {
        this.descriptor = descriptor;
        return this;
    }

    public <T> T getPropertyAs(String key, T defaultValue, Class<T> cls) {
        return getPropertyAs(key, defaultValue, cls, null);
    }

    public <T> T getPropertyAs(String key, T defaultValue, Class<T> cls, Object adapter) {
        return getPropertyAs(key, defaultValue, cls, adapter, false);
    }

    /**
     * A missing path or a JSON null returns defaultValue unchanged. Any failure, such as text that
     * cannot be read as cls or a bad array index from getJsonElement, is rethrown wrapped in a
     * RuntimeException.
     */
    protected  <T> T getPropertyAs(String key, T defaultValue, Class<T> cls, Object adapter, boolean castIfDetected) {
        try {
            JsonElement elem = getJsonElement(key);
            if (elem != null && !elem.isJsonNull()) {
                if (cls == String.class) {
                    defaultValue = (T)elem.getAsString();
                } else if (cls == Boolean.class) {
                    defaultValue = (T) Boolean.valueOf(elem.getAsBoolean());
                } else if (cls == JsonObject.class || cls == JsonElement.class || cls == JsonPrimitive.class) {
                    // The live element from the tree is returned, not a copy, so changing it
                    // changes this configuration without stamping dateModified.
                    defaultValue = (T)elem;
                } else if (cls == JSONObject.class) {
                    defaultValue = (T) new JSONObject(elem.toString());
                } else {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    if (adapter != null) {
                        // The adapter is registered for cls only, so nested types fall back to
                        // Gson's default handling.
                        gsonBuilder.registerTypeAdapter(cls, adapter);
                    }
                    Gson gson = gsonBuilder.create();
                    defaultValue = gson.fromJson(elem.toString(), cls);
                }
            }

            return defaultValue;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getPropertyAsString(String key) {
       return getPropertyAs(key, null, String.class);
    }

    public String getPropertyAsString(String key, String defaultValue) {
        return getPropertyAs(key, defaultValue, String.class);
    }

    public Boolean getPropertyAsBoolean(String key) {
        return getPropertyAs(key, null, Boolean.class);
    }

    public Boolean getPropertyAsBoolean(String key, Boolean defaultValue) {
        return getPropertyAs(key, defaultValue, Boolean.class);
    }


    public Amount getPropertyAsAmount(String key) {
        return getPropertyAsAmount(key, null);
    }

    public Amount getPropertyAsAmount(String key, Amount defaultValue) {
        // Amount is read through AmountJsonAdapter rather than Gson's default reflection.
        AmountJsonAdapter adapter = new AmountJsonAdapter();
        return getPropertyAs(key, defaultValue, Amount.class, adapter);
    }

    /**
     * The flag lives under a sibling key: "tip" reads "tipEditable", and "tipEditable" is read as
     * is. An absent or null flag means editable.
     */
    public boolean isPropertyEditable(String key) {
        String editableKey = key;

        if (!editableKey.endsWith("Editable")) {
            editableKey += "Editable";
        }

        return getPropertyAs(editableKey, true, Boolean.class).booleanValue();
    }

    /**
     * Same key rule as above, but the caller's default, which may be null, is returned when the
     * flag is absent.
     */
    public Boolean isPropertyEditable(String key, Boolean defaultValue) {
        String editableKey = key;

        if (!editableKey.endsWith("Editable")) {
            editableKey += "Editable";
        }

        return getPropertyAs(editableKey, defaultValue, Boolean.class);
    }

    public String toJson() {
        return this.underlying.toString();
    }

    public void setProperty(String key, Object value) {
        JsonElement node = this.underlying;
        // Paths use the same tokens as getJsonElement, e.g. "a.b" writes b inside object a and
        // "a[2].b" writes b inside the second element of array a. Each token is looked up in the
        // node reached so far. A missing intermediate object is created.
        String[] props = key.split("\\.|\\[|\\]");
        String prop = props[props.length - 1].trim();
        if (props.length > 1) {
            for (int i = 0; i < props.length - 1; ++i) {
                String token = props[i].trim();
                if (token.isEmpty()) {
                    continue;
                }
                JsonElement curProp = node.isJsonArray() ? node.getAsJsonArray().get(Integer.valueOf(token) - 1) : node.getAsJsonObject().get(token);
                // Only objects are created. For "a[2].b" on an empty tree, the tokens are "a",
                // "2", "" and "b", so object a gains an object under the key "2" rather than an
                // array.
                if (curProp == null || curProp.isJsonNull()) {
                    curProp = new JsonObject();
                    node.getAsJsonObject().add(token, curProp);
                }

                node = curProp;
            }
        }

        // The last token replaces an existing array position. The array is not extended.
        if (node.isJsonArray()) {
            // path indices are 1-based
            node.getAsJsonArray().set(Integer.valueOf(prop) - 1, new Gson().toJsonTree(value));
            // The stamp goes on the root even when the write is nested, so merge sees the change.
            this.underlying.addProperty("dateModified", DateUtils.getCurrentDateInDefaultDateFormat());
            return;
        }
        JsonObject elem = node.getAsJsonObject();

        // After removal, null still reaches the last branch, where toJsonTree(null) yields
        // JsonNull. The key ends up holding JSON null, which getPropertyAs treats as absent.
        if (value == null) {
            elem.remove(prop);
        }

        if (value instanceof String) {
            elem.addProperty(prop, (String)value);
        } else if (value instanceof Boolean) {
            elem.addProperty(prop, (Boolean)value);
        } else if (value instanceof Number) {
            elem.addProperty(prop, (Number)value);
        } else {
            // Other values are serialized by a plain Gson with no type adapters registered here.
            Gson gson = new Gson();
            elem.add(prop, gson.toJsonTree(value));
        }

        this.underlying.addProperty("dateModified", DateUtils.getCurrentDateInDefaultDateFormat());
    }

    /**
     * Splits on '.', '[' and ']'. For example, "items[2].name" gives "items", "2", "", "name", and
     * the empty token is skipped. A missing final key returns null. A missing intermediate key
     * returns JsonNull, so callers must check both. Reaching a primitive before the path ends
     * also returns JsonNull.
     */
    public com.google.gson.JsonElement getJsonElement(String key) {
        String[] keys = key.split("\\.|\\[|\\]");
        com.google.gson.JsonElement jsonElem = this.underlying;

        for (String elemKey: keys) {
            elemKey = elemKey.trim();
            if (elemKey.isEmpty()) {
                continue;
            }

            if (jsonElem == null) {
                return JsonNull.INSTANCE;
            } else if (jsonElem.isJsonObject()) {
                jsonElem = jsonElem.getAsJsonObject().get(elemKey);
            } else if (jsonElem.isJsonArray()) {
                // path indices are 1-based
                int index = Integer.valueOf(elemKey) - 1;
                JsonArray jsonArray = jsonElem.getAsJsonArray();
                // The index "0" becomes -1, and JsonArray.get throws for it or for any index past
                // the end.
                jsonElem = jsonArray.get(index);
            } else {
                return JsonNull.INSTANCE;
            }
        }

        return jsonElem;
    }

    @Override
    public Configuration clone() {
        // A deep copy keeps the clone and the original from sharing nodes. The descriptor is
        // carried over.
        return new Configuration(this.underlying.deepCopy()).withDescriptor(this.descriptor);
    }

    public static Configuration merge(Configuration obj1, Configuration obj2) {
        // The result has no descriptor. Neither input is modified, because merge copies everything
        // it takes.
        return new Configuration(merge(obj1.underlying, obj2.underlying));
    }

    /**
     * Merges two json objects into a single JsonObject. Values from the more recently
     * modified object take precedence; arrays are combined.
     * @param obj1
     * @param obj2
     * @return the merged object
     */
    public static JsonObject merge(JsonObject obj1, JsonObject obj2)  {
        try {
            // A stamp that does not match this pattern throws a ParseException, which is rethrown
            // wrapped.
            SimpleDateFormat sdf = new SimpleDateFormat(Terminal.gacStr("defaultDateFormat", "dd-MM-yyyy HH:mm:ss:SSS"));

            // A missing stamp counts as the current time, so an unstamped object usually wins. If
            // both are unstamped, obj1's date is taken first and is never later, so obj2 wins.
            Date obj1Date = obj1.has("dateModified") ? sdf.parse(obj1.get("dateModified").getAsString()) : new Date();
            Date obj2Date = obj2.has("dateModified") ? sdf.parse(obj2.get("dateModified").getAsString()) : new Date();
            int datesResult = obj1Date.compareTo(obj2Date);
            // Ties go to obj2 as the newer object.
            JsonObject older = datesResult <= 0 ? obj1 : obj2;
            JsonObject newer = datesResult <= 0 ? obj2 : obj1;
            JsonObject merged = older.deepCopy();

            // Keys of the newer object are overlaid onto a copy of the older one. Keys only the
            // older object has are kept.
            for (Map.Entry<String, com.google.gson.JsonElement> key : newer.entrySet()) {
                String name = key.getKey();
                com.google.gson.JsonElement obj = key.getValue();

                if (merged.has(name)) {
                    com.google.gson.JsonElement mergedObj = merged.get(name);
                    // Ordinary arrays are concatenated without deduplication: older [1,2] and
                    // newer [2,3] give [1,2,2,3].
                    if (mergedObj.isJsonArray() && obj.isJsonArray()) {
                        JsonArray mergedArr = mergedObj.getAsJsonArray();
                        JsonArray objArr = obj.getAsJsonArray();
                        // These three names are compared case-insensitively. Their arrays append
                        // only the incoming items that have no equivalent SurchargeLineItem
                        // already present.
                        if (!name.equalsIgnoreCase("taxRates") && !name.equalsIgnoreCase("tipOptions") && !name.equalsIgnoreCase("surchargeOptions")) {
                            for (int i = 0; i < objArr.size(); ++i) {
                                mergedArr.add(objArr.get(i).deepCopy());
                            }
                        } else {
                            JsonArray noDupes = distinctLineItems(mergedArr, objArr, SurchargeLineItem.class);
                            mergedArr.addAll(noDupes.deepCopy());
                        }
                    } else if (mergedObj.isJsonObject() && obj.isJsonObject()) {
                        // The recursion compares the nested objects' own stamps. If neither has
                        // one, the newer side's nested object is passed second and so wins.
                        merged.add(name, merge(mergedObj.getAsJsonObject(), obj.getAsJsonObject()));
                    } else {
                        // Type mismatches and primitives are resolved by taking the newer value.
                        merged.add(name, obj.deepCopy());
                    }
                } else {
                    merged.add(name, obj.deepCopy());
                }
            }

            return merged;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The converted list keeps the order of incomingObjArr, so newItem indexes both lists, and the
     * original JSON element is returned. Duplicates within the incoming array itself are not
     * removed.
     */
    private static JsonArray distinctLineItems(JsonArray existingItems, JsonArray incomingObjArr, Class lineItemType) {
        boolean foundDupe;
        ArrayList<SurchargeLineItem> exisitingLineItem = jsonArrayToSurchargeItems(existingItems,  lineItemType);
        ArrayList<SurchargeLineItem> newLineItems= jsonArrayToSurchargeItems(incomingObjArr, lineItemType);
        JsonArray distinctList = new JsonArray();
        foundDupe = false;

        for (int newItem = 0; newItem < newLineItems.size(); newItem++) {
            for (int existingItem = 0; existingItem < exisitingLineItem.size(); existingItem++) {
                foundDupe = newLineItems.get(newItem).isEquivalentTo(exisitingLineItem.get(existingItem));
                if (foundDupe) {
                    break;
                }
            }
            if (!foundDupe) {
                distinctList.add(incomingObjArr.get(newItem));
            }
        }

        return distinctList;
    }

    /**
     * Each element must be a JSON object, or getAsJsonObject throws. A builder with the Amount
     * adapter is created for every element.
     */
    private static ArrayList<SurchargeLineItem> jsonArrayToSurchargeItems(JsonArray items, Class lineItemType) {
        ArrayList<SurchargeLineItem> lineItems = new ArrayList<>();

        for (int index = 0; index < items.size(); index++) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Amount.class, new AmountJsonAdapter());
            lineItems.add((SurchargeLineItem) builder.create().fromJson(items.get(index).getAsJsonObject(), lineItemType));
        }

        return lineItems;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The tree is written as JSON text followed by the descriptor, which may be null.
        out.writeObject(this.underlying.toString());
        out.writeObject(this.descriptor);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        JsonParser parser = new JsonParser();
        // Reads must follow the write order. Text whose root is not an object fails here.
        this.underlying = parser.parse((String)in.readObject()).getAsJsonObject();
        this.descriptor = (String)in.readObject();
    }

    public Configuration setEndpoint(Endpoint endpoint) {
        // Endpoint goes through setProperty's default Gson branch, and the call stamps
        // dateModified.
        setProperty("endpoint", endpoint);
        return this;
    }

    public Configuration setProperties(HashMap<String, Object> values) {
        // Each entry is a separate setProperty call. HashMap order is unspecified, so overlapping
        // paths such as "a" and "a.b" are applied in no fixed order.
        for (Map.Entry<String, Object> value : values.entrySet()) {
            setProperty(value.getKey(), value.getValue());
        }

        return this;
    }
}
