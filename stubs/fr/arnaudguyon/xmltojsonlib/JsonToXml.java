// Stand-in for the xmltojsonlib JSON-to-XML converter; not part of the library.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts JSON to XML: each key becomes an element, an array repeats its key's element, and
 * values are written as escaped text.
 */
public class JsonToXml {

    private final String xml;

    private JsonToXml(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }

    /**
     * The library's Builder also offers settings such as forceAttribute and forceContent, but this
     * stub's Builder has none, so every key becomes an element and nothing becomes an attribute.
     */
    public static class Builder {
        private final JSONObject json;

        public Builder(JSONObject json) {
            this.json = json;
        }

        public JsonToXml build() {
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            writeObject(out, json);
            return new JsonToXml(out.toString());
        }

        private static void writeObject(StringBuilder out, JSONObject object) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                writeValue(out, key, object.opt(key));
            }
        }

        private static void writeValue(StringBuilder out, String name, Object value) {
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    writeValue(out, name, array.opt(i));
                }
                return;
            }
            out.append('<').append(name).append('>');
            if (value instanceof JSONObject) {
                writeObject(out, (JSONObject) value);
            } else if (value != null && value != JSONObject.NULL) {
                out.append(escape(String.valueOf(value)));
            }
            out.append("</").append(name).append('>');
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }
    }
}
