/*
 * Carries one page of terminal listings: the items in data, a cursor string in next for requesting
 * the following page, and an optional set of hypermedia links. data starts as an empty list and
 * grows through addDataItem. links stays null until addLinksItem first creates it, so a page
 * without links differs from one with an empty set, both in JSON and in equals. The setters store
 * the given collections without copying them.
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

public class TerminalPaginatedResult {
  /**
   * data starts as an empty list so addDataItem works on a new object without a prior setData
   * call.
   */
  public static final String SERIALIZED_NAME_DATA = "data";
  @SerializedName(SERIALIZED_NAME_DATA)
  private List<TerminalCompact> data = new ArrayList<>();

  public static final String SERIALIZED_NAME_NEXT = "next";
  @SerializedName(SERIALIZED_NAME_NEXT)
  private String next;

  /**
   * links is left null rather than empty; Gson skips null fields by default, so the links key is
   * absent from the JSON until a link is added.
   */
  public static final String SERIALIZED_NAME_LINKS = "links";
  @SerializedName(SERIALIZED_NAME_LINKS)
  private Set<HypermediaLink> links = null;

  /**
   * Keeps the caller's list itself, so later addDataItem calls append to that same list; passing
   * null or an unmodifiable list makes the next addDataItem throw.
   */
  public TerminalPaginatedResult data(List<TerminalCompact> data) {
    
    this.data = data;
    return this;
  }

  /**
   * Appends in call order.
   */
  public TerminalPaginatedResult addDataItem(TerminalCompact dataItem) {
    this.data.add(dataItem);
    return this;
  }

  /**
   * List of elements.
   * @return data
  **/
  @ApiModelProperty(required = true, value = "List of elements.")
  public List<TerminalCompact> getData() {
    return data;
  }

  public void setData(List<TerminalCompact> data) {
    this.data = data;
  }

  /**
   * The cursor is kept as opaque text; nothing here parses it.
   */
  public TerminalPaginatedResult next(String next) {
    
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

  public TerminalPaginatedResult links(Set<HypermediaLink> links) {
    
    this.links = links;
    return this;
  }

  public TerminalPaginatedResult addLinksItem(HypermediaLink linksItem) {
    // Created on first use; a LinkedHashSet keeps links in insertion order and stores an item
    // equal to one already present only once.
    if (this.links == null) {
      this.links = new LinkedHashSet<>();
    }
    this.links.add(linksItem);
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
    TerminalPaginatedResult terminalPaginatedResult = (TerminalPaginatedResult) o;
    // A null links set and an empty one compare as different, as do two data lists holding the
    // same items in a different order.
    return Objects.equals(this.data, terminalPaginatedResult.data) &&
        Objects.equals(this.next, terminalPaginatedResult.next) &&
        Objects.equals(this.links, terminalPaginatedResult.links);
  }

  @Override
  public int hashCode() {
    return Objects.hash(data, next, links);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalPaginatedResult {\n");
    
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
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
