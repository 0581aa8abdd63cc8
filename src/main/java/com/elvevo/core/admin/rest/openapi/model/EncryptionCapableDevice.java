/*
 * Describes the point-of-sale terminal behind a card read: its type or model, dataKsn, serial
 * number, firmware version and an attended or unattended category. It serves as the device
 * property of the EMV payload and the encrypted magnetic-stripe models. Fluent methods, getters
 * and setters all read and write the same five fields, and equals, hashCode and toString use all
 * five. The category is the only field with a starting value.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

/**
 * EncryptionCapableDevice
 */

public class EncryptionCapableDevice {
  /**
   * Gets or Sets category
   */
  @JsonAdapter(CategoryEnum.Adapter.class)
  public enum CategoryEnum {
    /**
     * Each constant stores the exact string used in JSON; fromValue and the adapter both rely on
     * it.
     */
    ATTENDED("ATTENDED"),
    
    UNATTENDED("UNATTENDED");

    private String value;

    CategoryEnum(String value) {
      this.value = value;
    }
    
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Case-sensitive linear search; "attended", null or any unknown text throws
     * IllegalArgumentException.
     */
    public static CategoryEnum fromValue(String value) {
      for (CategoryEnum b : CategoryEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<CategoryEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CategoryEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CategoryEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return CategoryEnum.fromValue(value);
      }
    }
  }

  /**
   * Each SERIALIZED_NAME constant is the JSON key bound to the field under it.
   */
  public static final String SERIALIZED_NAME_TYPE = "type";
  @SerializedName(SERIALIZED_NAME_TYPE)
  private String type;

  public static final String SERIALIZED_NAME_DATA_KSN = "dataKsn";
  @SerializedName(SERIALIZED_NAME_DATA_KSN)
  private String dataKsn;

  public static final String SERIALIZED_NAME_SERIAL_NUMBER = "serialNumber";
  @SerializedName(SERIALIZED_NAME_SERIAL_NUMBER)
  private String serialNumber;

  public static final String SERIALIZED_NAME_FIRMWARE_VERSION = "firmwareVersion";
  @SerializedName(SERIALIZED_NAME_FIRMWARE_VERSION)
  private String firmwareVersion;

  public static final String SERIALIZED_NAME_CATEGORY = "category";
  /**
   * Starts as ATTENDED, so a newly built device reports ATTENDED unless category is set; a Gson
   * read that omits the key keeps this value, since Gson runs the implicit no-argument constructor
   * when one exists.
   */
  @SerializedName(SERIALIZED_NAME_CATEGORY)
  private CategoryEnum category = CategoryEnum.ATTENDED;


  public EncryptionCapableDevice type(String type) {
    
    this.type = type;
    return this;
  }

  /**
   * Type/Model of the point-of-sale terminal.
   * @return type
  **/
  @ApiModelProperty(required = true, value = "Type/Model of the point-of-sale terminal.")
  public String getType() {
    // Marked required only in the API annotation; setType and type() accept null without
    // complaint.
    return type;
  }


  public void setType(String type) {
    this.type = type;
  }


  public EncryptionCapableDevice dataKsn(String dataKsn) {
    
    this.dataKsn = dataKsn;
    return this;
  }

   /**
   * Get dataKsn
   * @return dataKsn
  **/
  @ApiModelProperty(required = true, value = "")

  public String getDataKsn() {
    // Also marked required in the annotation and also unchecked here.
    return dataKsn;
  }


  public void setDataKsn(String dataKsn) {
    this.dataKsn = dataKsn;
  }


  public EncryptionCapableDevice serialNumber(String serialNumber) {
    
    this.serialNumber = serialNumber;
    return this;
  }

   /**
   * Serial number of the point-of-sale terminal.
   * @return serialNumber
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Serial number of the point-of-sale terminal.")

  public String getSerialNumber() {
    return serialNumber;
  }


  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }


  public EncryptionCapableDevice firmwareVersion(String firmwareVersion) {
    
    this.firmwareVersion = firmwareVersion;
    return this;
  }

   /**
   * Firmware version of the point-of-sale terminal.
   * @return firmwareVersion
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Firmware version of the point-of-sale terminal.")

  public String getFirmwareVersion() {
    return firmwareVersion;
  }


  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }


  /**
   * Passing null here replaces the ATTENDED default with null, and getCategory then returns null.
   */
  public EncryptionCapableDevice category(CategoryEnum category) {
    
    this.category = category;
    return this;
  }

   /**
   * Get category
   * @return category
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public CategoryEnum getCategory() {
    return category;
  }


  public void setCategory(CategoryEnum category) {
    this.category = category;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact runtime class comparison, so a subclass instance is never equal to an instance of this
    // class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EncryptionCapableDevice encryptionCapableDevice = (EncryptionCapableDevice) o;
    // Includes category, so a device left at the ATTENDED default differs from one set to
    // UNATTENDED even if the other four fields match.
    return Objects.equals(this.type, encryptionCapableDevice.type) &&
        Objects.equals(this.dataKsn, encryptionCapableDevice.dataKsn) &&
        Objects.equals(this.serialNumber, encryptionCapableDevice.serialNumber) &&
        Objects.equals(this.firmwareVersion, encryptionCapableDevice.firmwareVersion) &&
        Objects.equals(this.category, encryptionCapableDevice.category);
  }

  @Override
  public int hashCode() {
    // Built from the same five fields as equals, so equal devices share a hash.
    return Objects.hash(type, dataKsn, serialNumber, firmwareVersion, category);
  }


  @Override
  public String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EncryptionCapableDevice {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    dataKsn: ").append(toIndentedString(dataKsn)).append("\n");
    sb.append("    serialNumber: ").append(toIndentedString(serialNumber)).append("\n");
    sb.append("    firmwareVersion: ").append(toIndentedString(firmwareVersion)).append("\n");
    // The enum prints through its toString, which yields the wire string, e.g. ATTENDED.
    sb.append("    category: ").append(toIndentedString(category)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as null rather than throwing.
    if (o == null) {
      return "null";
    }
    // Indents each line after the first by four spaces, so "p\nq" becomes "p\n    q".
    return o.toString().replace("\n", "\n    ");
  }

}
