/*
 * Wraps an org.json object with path-based access: property names may be dotted paths with
 * bracketed array indexes, resolved by getJsonElement and written by setProperty. The typed
 * getters all go through getPropertyAs, which returns the default for missing or JSON-null values
 * and uses Gson to convert to Gson's JsonObject or to adapter-backed types such as Amount. Static
 * factories build instances or subclasses from raw resources, file paths or XML text, and toXml
 * converts back.
 */
package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.AmountJsonAdapter;
import com.dorvarex.android.sdk.util.FileUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.arnaudguyon.xmltojsonlib.JsonToXml;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPosEntityBasedOnJSON extends JSONObject {

    protected CloudPosEntityBasedOnJSON(String json) throws JSONException {
        super(json);
    }

    public <T> T getPropertyAs(String propertyName, T defaultValue, Class<T> as) {
        return getPropertyAs(propertyName, defaultValue, as, null);
    }

    /**
     * String, Boolean, org.json types and any other class without an adapter get no conversion;
     * the stored object is cast unchecked, so a type mismatch shows up as a ClassCastException
     * where the caller uses the result.
     */
    public <T> T getPropertyAs(String propertyName, T defaultValue, Class<T> as, Object adapter) {
        Object entryValue = getJsonElement(propertyName);
        // A missing path (null) and an explicit JSON null both fall back to defaultValue.
        if (entryValue == null || entryValue == JSONObject.NULL) {
            return defaultValue;
        }

        if (as == String.class || as == Boolean.class) {
            return (T)entryValue;
        } else if(as != JSONObject.class && as != JSONArray.class &&
                  (as == JsonObject.class || adapter != null)) {// convert to JsonObject

            // Reached when as is Gson's JsonObject or an adapter is given; the value is rebuilt by
            // reparsing its JSON text.
            GsonBuilder gsonBuilder = new GsonBuilder();
            if (adapter != null) {
                gsonBuilder.registerTypeAdapter(as, adapter);
            }
            // toString gives JSON text for objects and arrays, which Gson then parses into the
            // requested type with the adapter applied.
            entryValue = gsonBuilder.create().fromJson(entryValue.toString(), as);
        }

        return (T)entryValue;
    }

    public String getPropertyAsString(String propertyName) {
        return getPropertyAs(propertyName, null, String.class);
    }

    public String getPropertyAsString(String propertyName, String defaultValue) {
        return getPropertyAs(propertyName, defaultValue, String.class);
    }

    public Boolean getPropertyAsBoolean(String propertyName) {
        return getPropertyAs(propertyName, null, Boolean.class);
    }

    public Boolean getPropertyAsBoolean(String propertyName, Boolean defaultValue) {
        return getPropertyAs(propertyName, defaultValue, Boolean.class);
    }

    public Amount getPropertyAsAmount(String propertyName) {
        return getPropertyAsAmount(propertyName, null);
    }

    public Amount getPropertyAsAmount(String propertyName, Amount defaultValue) {
        // Amounts take the Gson path in getPropertyAs because an adapter is supplied.
        return getPropertyAs(propertyName, defaultValue, Amount.class, new AmountJsonAdapter());
    }

    public static CloudPosEntityBasedOnJSON fromJson(int resourceId) {
        return fromJson(resourceId, CloudPosEntityBasedOnJSON.class);
    }

    public static<T extends CloudPosEntityBasedOnJSON> T fromJson(int resourceId, Class<T> asType) {
        return (T) FileUtils.deserializeFromFile(resourceId, asType);
    }

    public static CloudPosEntityBasedOnJSON fromJson(String filePath) {
        return fromJson(filePath, CloudPosEntityBasedOnJSON.class);
    }

    public static<T extends CloudPosEntityBasedOnJSON> T fromJson(String filePath, Class<T> asType) {
        return fromJson(filePath, asType, false);
    }

    public static<T extends CloudPosEntityBasedOnJSON> T fromJson(String filePath, Class<T> asType, boolean checkSDCard) {
        return (T) FileUtils.deserializeFromFile(filePath, asType, checkSDCard);
    }

    public static<T extends JSONObject> T fromXml(String xmlData, Class<T> asType) {
        JSONObject obj = new XmlToJson.Builder(xmlData).build().toJson();
        // When the XML conversion already produced the requested type it is returned directly;
        // otherwise the type's String constructor reparses the JSON text.
        if (obj == null || asType.isInstance(obj)) {
            return (T)obj;
        }
        try {
            // asType must declare a constructor taking a JSON String, which may be non-public; any
            // failure is wrapped in Gson's JsonParseException.
            java.lang.reflect.Constructor<T> ctor = asType.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
            return ctor.newInstance(obj.toString());
        } catch (Exception ex) {
            throw new JsonParseException(ex);
        }
    }

    public String toXml() {
        try {
            return new JsonToXml.Builder(this).build().toString();
        }
        catch (Exception ex) {
            throw new JsonParseException(ex);
        }
    }

    public boolean isPropertyEditable(String propertyName) {
        // Flags live under the property name plus the suffix Editable; e.g. amount checks
        // amountEditable, and an absent flag means editable.
        if (!propertyName.endsWith("Editable")) {
            propertyName = propertyName + "Editable";
        }
        return getPropertyAs(propertyName, true, Boolean.class).booleanValue();
    }

    public String toJson() {
        return toString();
    }

    public void setProperty(String propertyName, Object value) {
        String[] properties = propertyName.split("\\.|\\[|\\]");
        String actualProperty = properties[properties.length-1];

        // The holder path is everything before the last segment; e.g. a.b[2] splits into a, b, 2,
        // the holder path is a.b[, which getJsonElement resolves to array b, and index 2 is then
        // set on it.
        String propMapName = propertyName.substring(0, propertyName.lastIndexOf(actualProperty));
        Object propHolder = this;
        if (properties.length > 1) {
            propHolder = getJsonElement(propMapName);
        }
        try {
            if (propHolder instanceof JSONObject) {
                ((JSONObject)propHolder).put(actualProperty, value);
            } else if (propHolder instanceof JSONArray) {
                ((JSONArray)propHolder).put(Integer.parseInt(actualProperty), value);
            } else {
                // Reached when the parent path is missing or is neither an object nor an array;
                // like any put failure it is rethrown as a RuntimeException.
                throw new ShouldntHappenException();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Object getJsonElement(String propertyName) {
        String[] properties = propertyName.split("\\.|\\[|\\]");
        Object propHolder = this;
        try {
            for (int i = 0; i < properties.length; i++) {
                String property = properties[i].trim();
                // Adjacent separators such as ]. in a[0].c produce empty segments, which are
                // skipped.
                if (property.isEmpty()) {
                    continue;
                }

                if (propHolder == null) {
                    return null;
                }
                // A JSON null met partway along a path is returned as JSONObject.NULL, which
                // getPropertyAs treats like a missing value.
                if (propHolder == JSONObject.NULL) {
                    return JSONObject.NULL;
                }

                if (propHolder instanceof JSONObject) {
                    propHolder = ((JSONObject)propHolder).get(property);
                } else if (propHolder instanceof JSONArray) {
                    // Array segments are parsed as integer indexes; a non-numeric or out-of-range
                    // index throws and the catch below turns that into null.
                    propHolder = ((JSONArray) propHolder).get(Integer.parseInt(properties[i]));
                } else {
                    return null;
                }
            }
            return propHolder;
        } catch (Exception e) { }
        return null;
    }
}
