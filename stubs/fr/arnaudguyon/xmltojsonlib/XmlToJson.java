// Stand-in for the xmltojsonlib XML-to-JSON converter; not part of the library.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Converts an XML document to JSON: an element holding only text becomes a string, an element
 * with attributes or children becomes an object (its text under "content"), and repeated child
 * names become an array. Values stay strings.
 */
public class XmlToJson {

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : null;
    }

    /**
     * This stub's Builder takes only a string and has no settings, while the library's Builder
     * also accepts options such as forceList, setContentName and forceIntegerForPath; so here a
     * lone child never becomes an array and numbers always stay strings.
     */
    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        /**
         * XML that cannot be parsed gives a converter whose toJson() is null.
         */
        public XmlToJson build() {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                        .getDocumentElement();
                JSONObject json = new JSONObject();
                json.put(root.getTagName(), convert(root));
                return new XmlToJson(json);
            } catch (Exception e) {
                return new XmlToJson(null);
            }
        }

        private static Object convert(Element element) throws Exception {
            JSONObject object = new JSONObject();
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                object.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            StringBuilder text = new StringBuilder();
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element) {
                    String name = ((Element) child).getTagName();
                    Object value = convert((Element) child);
                    Object existing = object.opt(name);
                    if (existing == null) {
                        object.put(name, value);
                    } else if (existing instanceof JSONArray) {
                        ((JSONArray) existing).put(value);
                    } else {
                        object.put(name, new JSONArray().put(existing).put(value));
                    }
                } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(child.getNodeValue());
                }
            }
            String content = text.toString().trim();
            if (object.length() == 0) {
                return content;
            }
            if (!content.isEmpty()) {
                object.put("content", content);
            }
            return object;
        }
    }
}
