/*
 * Gives a shorter view of a device type with only its type, manufacturer and a set of hypermedia
 * links, mapped to and from JSON by Gson under the key names in the SERIALIZED_NAME_* constants.
 * Fields are filled by chaining methods, setters, or addLinksItem, which creates the set on first
 * use. equals, hashCode and toString cover all three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Compact representation of the DeviceType object.
 */
@ApiModel(description = "List of elements.")
public class DeviceTypeCompact {
  public static final String SERIALIZED_NAME_TYPE = "type";
  @SerializedName(SERIALIZED_NAME_TYPE)
  private String type;

  public static final String SERIALIZED_NAME_MANUFACTURER = "manufacturer";
  @SerializedName(SERIALIZED_NAME_MANUFACTURER)
  private String manufacturer;

  public static final String SERIALIZED_NAME_LINKS = "links";
  /**
   * A Set rather than a list, so a link equal to one already held is not added again; null until
   * links are first given.
   */
  @SerializedName(SERIALIZED_NAME_LINKS)
  private Set<HypermediaLink> links = null;


  public DeviceTypeCompact type(String type) {
    this.type = type;
    return this;
  }
  /**
   * Type of device.
   * @return type
   **/
  @ApiModelProperty(required = true, value = "Type of device.")

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }


  public DeviceTypeCompact manufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
    return this;
  }
  /**
   * Company responsible for manufacturing the devices of this type.
   * @return manufacturer
   **/
  @ApiModelProperty(value = "Company responsible for manufacturing the devices of this type.")
  @Nullable
  public String getManufacturer() {
    return manufacturer;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }


  /**
   * Stores the caller's set object itself, so changes made on either side are seen by both.
   */
  public DeviceTypeCompact links(Set<HypermediaLink> links) {
    this.links = links;
    return this;
  }

  public DeviceTypeCompact addLinksItem(HypermediaLink linksItem) {
    if (this.links == null) {
      // LinkedHashSet keeps links in the order they were first added, so toString and JSON output
      // list them in that order.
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
    DeviceTypeCompact deviceTypeCompact = (DeviceTypeCompact) o;
    // Set equality ignores order, so two instances with the same links added in different orders
    // are equal.
    return Objects.equals(this.type, deviceTypeCompact.type) &&
        Objects.equals(this.manufacturer, deviceTypeCompact.manufacturer) &&
        Objects.equals(this.links, deviceTypeCompact.links);
  }

  @Override
  public int hashCode() {
    // Matches equals: a set's hash is the sum of its elements' hashes, which also does not depend
    // on order.
    return Objects.hash(type, manufacturer, links);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceTypeCompact {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    manufacturer: ").append(toIndentedString(manufacturer)).append("\n");
    sb.append("    links: ").append(toIndentedString(links)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents nested lines by four spaces after each newline, leaving the first line alone; a null
    // field prints as the text "null".
    return o.toString().replace("\n", "\n    ");
  }

}
