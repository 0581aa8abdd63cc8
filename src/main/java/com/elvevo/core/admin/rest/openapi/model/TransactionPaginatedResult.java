/*
 * Holds one page of compact transactions, a cursor for fetching the next page, and an optional set
 * of hypermedia links. data starts as an empty ArrayList so items can be appended at once, while
 * links stays null until it is supplied or first added. Gson maps each field by its
 * @SerializedName key. equals, hashCode and toString cover all three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

public class TransactionPaginatedResult {
    
    
    /**
     * Cursor string that this class only stores and returns, never interprets.
     */
    @SerializedName("next")
    private String next;
    
    
    /**
     * Starts as an empty list, so a freshly built page serializes data as an empty array instead
     * of omitting it.
     */
    @SerializedName("data")
    private List<TransactionCompact> data = new ArrayList<TransactionCompact>();
    
    
    @SerializedName("links")
    private Set<HypermediaLink> links = null;
    
    public static final String SERIALIZED_NAME_DATA = "data";
    public static final String SERIALIZED_NAME_LINKS = "links";
    public static final String SERIALIZED_NAME_NEXT = "next";
    
    public TransactionPaginatedResult data(List<TransactionCompact> data) {
        this.data = data;
        return this;
    }
    
    /**
     * Appends without a null check, so it relies on data still holding a modifiable list; after
     * data(null) or setData(null) this call throws NullPointerException.
     */
    public TransactionPaginatedResult addDataItem(TransactionCompact dataItem) {
        this.data.add(dataItem);
        return this;
    }
    
    /**
     * List of elements.
     * @return data
     **/
    @ApiModelProperty(required = true, value = "List of elements.")
    
    public List<TransactionCompact> getData() {
        return data;
    }
    
    public void setData(List<TransactionCompact> data) {
        this.data = data;
    }
    
    public TransactionPaginatedResult next(String next) {
        this.next = next;
        return this;
    }
    
    /**
     * The cursor pointing to the next set of elements.
     * @return next
     **/
    @ApiModelProperty(value = "The cursor pointing to the next set of elements.")
    @Nullable
    public String getNext() {
        return next;
    }
    
    public void setNext(String next) {
        this.next = next;
    }
    
    public TransactionPaginatedResult links(Set<HypermediaLink> links) {
        this.links = links;
        return this;
    }
    
    /**
     * Unlike data, links is created on demand as a LinkedHashSet, so duplicates collapse and
     * insertion order is kept.
     */
    public TransactionPaginatedResult addLinksItem(HypermediaLink linksItem) {
        if ( links == null) {
            links = new LinkedHashSet<HypermediaLink>();
        }
        links.add(linksItem);
        return this;
    }
    
    /**
     * List of hypermedia links containing the operations available for the resource.
     * @return links
     **/
    @ApiModelProperty(value = "List of hypermedia links containing the operations available for the resource.")
    @Nullable
    public Set<HypermediaLink> getLinks() {
        return links;
    }
    
    public void setLinks(Set<HypermediaLink> links) {
        this.links = links;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TransactionPaginatedResult transactionPaginatedResult = (TransactionPaginatedResult)o;
        // data compares in order, links compares as a set ignoring order, and next compares as a
        // plain string, so two pages with identical transactions but different cursors are
        // unequal.
        return Objects.equals(this.data, transactionPaginatedResult.data)
                && Objects.equals(this.next, transactionPaginatedResult.next)
                && Objects.equals(this.links, transactionPaginatedResult.links);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(data, next, links);
    }
    
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class TransactionPaginatedResult {\n");
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
        sb.append("    next: ").append(toIndentedString(next)).append("\n");
        sb.append("    links: ").append(toIndentedString(links)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Prints null as text and pushes each continuation line of a nested value four spaces
        // right.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
    
}
