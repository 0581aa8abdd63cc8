/*
 * Describes one link offered with a resource: a rel keyword that names the action, the HTTP
 * method, and the href to call. All three are optional strings that are stored as given, so method
 * is not limited to any verb list and href is not parsed as a URL. Fluent methods return this for
 * chaining. equals, hashCode and toString cover the same three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

@ApiModel(description = "List of hypermedia links containing the operations available for the resource.")
public class HypermediaLink {
    public static final String SERIALIZED_NAME_REL = "rel";
    @SerializedName(SERIALIZED_NAME_REL)
    private String rel;

    public static final String SERIALIZED_NAME_METHOD = "method";
    @SerializedName(SERIALIZED_NAME_METHOD)
    private String method;

    public static final String SERIALIZED_NAME_HREF = "href";
    @SerializedName(SERIALIZED_NAME_HREF)
    private String href;


    public HypermediaLink rel(String rel) {
        this.rel = rel;
        return this;
    }

    /**
     * Keyword that represents the action that the link is supposed to perform.
     *
     * @return rel
     **/
    @Nullable
    @ApiModelProperty(value = "Keyword that represents the action that the link is supposed to perform.")
    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }


    /**
     * The example POST in the getter's annotation only documents the schema. Any string is stored,
     * and equality is case-sensitive, so post and POST differ.
     */
    public HypermediaLink method(String method) {
        this.method = method;
        return this;
    }

    /**
     * The HTTP method or verb.
     *
     * @return method
     **/
    @Nullable
    @ApiModelProperty(example = "POST", value = "The HTTP method or verb.")
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public HypermediaLink href(String href) {
        this.href = href;
        return this;
    }

    /**
     * The actual request URL.
     *
     * @return href
     **/
    @Nullable
    @ApiModelProperty(value = "The actual request URL.")
    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            // With the exact-class test, an instance of a subclass never equals a plain
            // HypermediaLink.
            return false;
        }
        HypermediaLink hypermediaLink = (HypermediaLink) o;
        // Two links are equal only when rel, method and href all match, with a null equal only to
        // a null. Together with hashCode, this lets links serve as set elements or map keys.
        return Objects.equals(this.rel, hypermediaLink.rel) && Objects.equals(this.method, hypermediaLink.method) &&
                Objects.equals(this.href, hypermediaLink.href);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rel, method, href);
    }


    @Override
    public String toString() {

        // Strings print as they are, so a link with rel self, method GET and no href shows href:
        // null.
        return "class HypermediaLink {\n" + "    rel: " + toIndentedString(rel) + "\n" + "    method: " + toIndentedString(method) + "\n" + "    href: " + toIndentedString(href) + "\n" + "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
