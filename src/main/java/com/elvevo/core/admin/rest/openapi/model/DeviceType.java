/*
 * Holds one device type's description as a mutable bean that Gson maps to and from JSON under the
 * key names in the public SERIALIZED_NAME_* constants, and that Swagger annotations describe for
 * API docs. It has thirteen fields: the type and manufacturer strings, seven nullable Boolean
 * capability flags, and four lists of EMV applications, certificates, revoked certificates and
 * default tags. Each field can be filled through a chaining method that returns this, a plain
 * setter, or, for the lists, an add*Item call that creates the list on first use. equals, hashCode
 * and toString all cover the same thirteen fields, so two instances built by different call paths
 * match whenever their field values match.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class DeviceType {
  /**
   * Public so other code can name the JSON key without repeating the literal; Gson reads and
   * writes the field below under this exact string.
   */
  public static final String SERIALIZED_NAME_TYPE = "type";
  @SerializedName(SERIALIZED_NAME_TYPE)
  private String type;

  public static final String SERIALIZED_NAME_MANUFACTURER = "manufacturer";
  @SerializedName(SERIALIZED_NAME_MANUFACTURER)
  private String manufacturer;

  /**
   * The capability flags are Boolean wrappers, not boolean, so each has three states: null when no
   * value was given, true or false otherwise; callers that unbox without a null check will throw.
   */
  public static final String SERIALIZED_NAME_SUPPORTS_MAG_STRIPE = "supportsMagStripe";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_MAG_STRIPE)
  private Boolean supportsMagStripe;

  public static final String SERIALIZED_NAME_SUPPORTS_ICC = "supportsIcc";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_ICC)
  private Boolean supportsIcc;

  public static final String SERIALIZED_NAME_SUPPORTS_KEYED = "supportsKeyed";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_KEYED)
  private Boolean supportsKeyed;

  public static final String SERIALIZED_NAME_SUPPORTS_CONTACTLESS = "supportsContactless";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_CONTACTLESS)
  private Boolean supportsContactless;

  public static final String SERIALIZED_NAME_SUPPORTS_PIN_ENTRY = "supportsPinEntry";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_PIN_ENTRY)
  private Boolean supportsPinEntry;

  public static final String SERIALIZED_NAME_SUPPORTS_OUTPUT_PRINTING = "supportsOutputPrinting";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_OUTPUT_PRINTING)
  private Boolean supportsOutputPrinting;

  public static final String SERIALIZED_NAME_SUPPORTS_OUTPUT_DISPLAYING = "supportsOutputDisplaying";
  @SerializedName(SERIALIZED_NAME_SUPPORTS_OUTPUT_DISPLAYING)
  private Boolean supportsOutputDisplaying;

  public static final String SERIALIZED_NAME_APPLICATIONS = "applications";
  /**
   * Starts as null, not as an empty list, so "no applications given" and "an empty list given"
   * remain distinct values and are not equal under equals.
   */
  @SerializedName(SERIALIZED_NAME_APPLICATIONS)
  private List<EmvApplication> applications = null;

  public static final String SERIALIZED_NAME_CERTIFICATES = "certificates";
  @SerializedName(SERIALIZED_NAME_CERTIFICATES)
  private List<EmvCertificate> certificates = null;

  public static final String SERIALIZED_NAME_REVOKED_CERTIFICATES = "revokedCertificates";
  @SerializedName(SERIALIZED_NAME_REVOKED_CERTIFICATES)
  private List<EmvCertificate> revokedCertificates = null;

  public static final String SERIALIZED_NAME_DEFAULT_EMV_TAGS = "defaultEmvTags";
  @SerializedName(SERIALIZED_NAME_DEFAULT_EMV_TAGS)
  private List<EmvTag> defaultEmvTags = null;


  /**
   * Assigns and returns this, so calls chain, as in new DeviceType().type(t).manufacturer(m); it
   * runs no check, and null is stored as given even though the schema marks type as required.
   */
  public DeviceType type(String type) {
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

  /**
   * Same effect as type(String) without the chaining return; nothing here rejects null.
   */
  public void setType(String type) {
    this.type = type;
  }


  public DeviceType manufacturer(String manufacturer) {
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


  public DeviceType supportsMagStripe(Boolean supportsMagStripe) {
    this.supportsMagStripe = supportsMagStripe;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of performing card swipes.
   * @return supportsMagStripe
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of performing card swipes.")
  @Nullable
  public Boolean getSupportsMagStripe() {
    return supportsMagStripe;
  }

  public void setSupportsMagStripe(Boolean supportsMagStripe) {
    this.supportsMagStripe = supportsMagStripe;
  }


  public DeviceType supportsIcc(Boolean supportsIcc) {
    this.supportsIcc = supportsIcc;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of reading card chips.
   * @return supportsIcc
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of reading card chips.")
  @Nullable
  public Boolean getSupportsIcc() {
    return supportsIcc;
  }

  public void setSupportsIcc(Boolean supportsIcc) {
    this.supportsIcc = supportsIcc;
  }


  public DeviceType supportsKeyed(Boolean supportsKeyed) {
    this.supportsKeyed = supportsKeyed;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of accepting keyed inputs.
   * @return supportsKeyed
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of accepting keyed inputs.")
  @Nullable
  public Boolean getSupportsKeyed() {
    return supportsKeyed;
  }

  public void setSupportsKeyed(Boolean supportsKeyed) {
    this.supportsKeyed = supportsKeyed;
  }


  public DeviceType supportsContactless(Boolean supportsContactless) {
    this.supportsContactless = supportsContactless;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of performing contactless transactions.
   * @return supportsContactless
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of performing contactless transactions.")
  @Nullable
  public Boolean getSupportsContactless() {
    return supportsContactless;
  }

  public void setSupportsContactless(Boolean supportsContactless) {
    this.supportsContactless = supportsContactless;
  }


  public DeviceType supportsPinEntry(Boolean supportsPinEntry) {
    this.supportsPinEntry = supportsPinEntry;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of accepting PIN entry.
   * @return supportsPinEntry
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of accepting PIN entry.")
  @Nullable
  public Boolean getSupportsPinEntry() {
    return supportsPinEntry;
  }

  public void setSupportsPinEntry(Boolean supportsPinEntry) {
    this.supportsPinEntry = supportsPinEntry;
  }


  public DeviceType supportsOutputPrinting(Boolean supportsOutputPrinting) {
    this.supportsOutputPrinting = supportsOutputPrinting;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of printing.
   * @return supportsOutputPrinting
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of printing.")
  @Nullable
  public Boolean getSupportsOutputPrinting() {
    return supportsOutputPrinting;
  }

  public void setSupportsOutputPrinting(Boolean supportsOutputPrinting) {
    this.supportsOutputPrinting = supportsOutputPrinting;
  }


  public DeviceType supportsOutputDisplaying(Boolean supportsOutputDisplaying) {
    this.supportsOutputDisplaying = supportsOutputDisplaying;
    return this;
  }
  /**
   * Indicates whether this type of device is capable of displaying information.
   * @return supportsOutputDisplaying
   **/
  @ApiModelProperty(value = "Indicates whether this type of device is capable of displaying information.")
  @Nullable
  public Boolean getSupportsOutputDisplaying() {
    return supportsOutputDisplaying;
  }

  public void setSupportsOutputDisplaying(Boolean supportsOutputDisplaying) {
    this.supportsOutputDisplaying = supportsOutputDisplaying;
  }


  /**
   * Keeps the caller's list object itself, not a copy, so later changes to that list show up in
   * this instance, and add*Item calls change the caller's list too.
   */
  public DeviceType applications(List<EmvApplication> applications) {
    this.applications = applications;
    return this;
  }

  /**
   * Creates an ArrayList only when the field is still null, so the first call on a fresh instance
   * gives a one-element list, while later calls append to whatever list is already held.
   */
  public DeviceType addApplicationsItem(EmvApplication applicationsItem) {
    if (this.applications == null) {
      this.applications = new ArrayList<>();
    }
    // Appends to the held list, which may be one supplied through applications() or
    // setApplications(); if that list does not support add, this call fails.
    this.applications.add(applicationsItem);
    return this;
  }

  /**
   * Get applications
   * @return applications
   **/
  @ApiModelProperty(value = "")
  @Nullable
  public List<EmvApplication> getApplications() {
    return applications;
  }

  /**
   * Passing null here returns the field to its "not given" state, after which the next
   * addApplicationsItem starts a fresh ArrayList.
   */
  public void setApplications(List<EmvApplication> applications) {
    this.applications = applications;
  }


  public DeviceType certificates(List<EmvCertificate> certificates) {
    this.certificates = certificates;
    return this;
  }

  /**
   * Follows the same lazy-create-then-append pattern as addApplicationsItem; a null item is
   * appended like any other, because ArrayList accepts nulls.
   */
  public DeviceType addCertificatesItem(EmvCertificate certificatesItem) {
    if (this.certificates == null) {
      this.certificates = new ArrayList<>();
    }
    this.certificates.add(certificatesItem);
    return this;
  }

  /**
   * Get certificates
   * @return certificates
   **/
  @ApiModelProperty(value = "")
  @Nullable
  public List<EmvCertificate> getCertificates() {
    return certificates;
  }

  public void setCertificates(List<EmvCertificate> certificates) {
    this.certificates = certificates;
  }


  public DeviceType revokedCertificates(List<EmvCertificate> revokedCertificates) {
    this.revokedCertificates = revokedCertificates;
    return this;
  }

  /**
   * Revoked certificates are held in their own list, separate from certificates, and equals
   * compares the two lists independently of each other.
   */
  public DeviceType addRevokedCertificatesItem(EmvCertificate revokedCertificatesItem) {
    if (this.revokedCertificates == null) {
      this.revokedCertificates = new ArrayList<>();
    }
    this.revokedCertificates.add(revokedCertificatesItem);
    return this;
  }

  /**
   * Get revokedCertificates
   * @return revokedCertificates
   **/
  @ApiModelProperty(value = "")
  @Nullable
  public List<EmvCertificate> getRevokedCertificates() {
    return revokedCertificates;
  }

  public void setRevokedCertificates(List<EmvCertificate> revokedCertificates) {
    this.revokedCertificates = revokedCertificates;
  }


  public DeviceType defaultEmvTags(List<EmvTag> defaultEmvTags) {
    this.defaultEmvTags = defaultEmvTags;
    return this;
  }

  /**
   * Same pattern as the other add*Item methods: null field becomes a new ArrayList, then the tag
   * is appended, and this is returned for chaining.
   */
  public DeviceType addDefaultEmvTagsItem(EmvTag defaultEmvTagsItem) {
    if (this.defaultEmvTags == null) {
      this.defaultEmvTags = new ArrayList<>();
    }
    this.defaultEmvTags.add(defaultEmvTagsItem);
    return this;
  }

  /**
   * Get defaultEmvTags
   * @return defaultEmvTags
   **/
  @ApiModelProperty(value = "")
  @Nullable
  public List<EmvTag> getDefaultEmvTags() {
    return defaultEmvTags;
  }

  public void setDefaultEmvTags(List<EmvTag> defaultEmvTags) {
    this.defaultEmvTags = defaultEmvTags;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // DeviceType, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceType deviceType = (DeviceType) o;
    // Objects.equals treats two nulls as equal, and list fields compare element by element in
    // order, so lists [a, b] and [b, a] make the objects unequal.
    return Objects.equals(this.type, deviceType.type) &&
        Objects.equals(this.manufacturer, deviceType.manufacturer) &&
        Objects.equals(this.supportsMagStripe, deviceType.supportsMagStripe) &&
        Objects.equals(this.supportsIcc, deviceType.supportsIcc) &&
        Objects.equals(this.supportsKeyed, deviceType.supportsKeyed) &&
        Objects.equals(this.supportsContactless, deviceType.supportsContactless) &&
        Objects.equals(this.supportsPinEntry, deviceType.supportsPinEntry) &&
        Objects.equals(this.supportsOutputPrinting, deviceType.supportsOutputPrinting) &&
        Objects.equals(this.supportsOutputDisplaying, deviceType.supportsOutputDisplaying) &&
        Objects.equals(this.applications, deviceType.applications) &&
        Objects.equals(this.certificates, deviceType.certificates) &&
        Objects.equals(this.revokedCertificates, deviceType.revokedCertificates) &&
        Objects.equals(this.defaultEmvTags, deviceType.defaultEmvTags);
  }

  @Override
  public int hashCode() {
    // Covers the same thirteen fields as equals, so equal objects hash alike; because the lists
    // are hashed by content, changing a held list after the object is placed in a hash-based
    // collection changes its hash.
    return Objects.hash(type, manufacturer, supportsMagStripe, supportsIcc, supportsKeyed, supportsContactless, supportsPinEntry, supportsOutputPrinting, supportsOutputDisplaying, applications, certificates, revokedCertificates, defaultEmvTags);
  }

  @Override
  public String toString() {
    // Builds one line per field inside "class DeviceType { ... }", with each field name indented
    // by four spaces.
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceType {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    manufacturer: ").append(toIndentedString(manufacturer)).append("\n");
    sb.append("    supportsMagStripe: ").append(toIndentedString(supportsMagStripe)).append("\n");
    sb.append("    supportsIcc: ").append(toIndentedString(supportsIcc)).append("\n");
    sb.append("    supportsKeyed: ").append(toIndentedString(supportsKeyed)).append("\n");
    sb.append("    supportsContactless: ").append(toIndentedString(supportsContactless)).append("\n");
    sb.append("    supportsPinEntry: ").append(toIndentedString(supportsPinEntry)).append("\n");
    sb.append("    supportsOutputPrinting: ").append(toIndentedString(supportsOutputPrinting)).append("\n");
    sb.append("    supportsOutputDisplaying: ").append(toIndentedString(supportsOutputDisplaying)).append("\n");
    // A list's toString holds the elements' own toString output, so multi-line nested objects
    // depend on toIndentedString to stay aligned under this field.
    sb.append("    applications: ").append(toIndentedString(applications)).append("\n");
    sb.append("    certificates: ").append(toIndentedString(certificates)).append("\n");
    sb.append("    revokedCertificates: ").append(toIndentedString(revokedCertificates)).append("\n");
    sb.append("    defaultEmvTags: ").append(toIndentedString(defaultEmvTags)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Returns the text "null" for an absent field instead of throwing, so toString works on a
    // freshly created instance.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline, so the first line is left as is; for example "class X
    // {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", which nests one level deeper under
    // the parent field.
    return o.toString().replace("\n", "\n    ");
  }

}
