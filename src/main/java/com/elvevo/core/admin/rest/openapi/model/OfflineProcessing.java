package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Only use this field to indicate offline approvals or declines.
 */
@io.swagger.annotations.ApiModel(description = "Only use this field to indicate offline approvals or declines." )


public class OfflineProcessing {

  /**
   * Choose one of the following:&lt;ul&gt; &lt;li&gt;&lt;code&gt;OFFLINE_DECLINE&lt;/code&gt;: the transaction was declined offline.&lt;/li&gt; &lt;li&gt;&lt;code&gt;OFFLINE_APPROVAL&lt;/code&gt;: the transaction was approved offline; use along with the &lt;code&gt;approvalCode&lt;/code&gt; field.&lt;/li&gt; &lt;li&gt;&lt;code&gt;DEFERRED_AUTHORIZATION&lt;/code&gt;: use along with the &lt;code&gt;dateTime&lt;/code&gt; field.&lt;/li&gt;&lt;/ul&gt;
   */
  @JsonAdapter(OperationEnum.Adapter.class)
  public enum OperationEnum {
    
    /**
     * The string passed to each constant is the value written to and read from JSON.
     */
    OFFLINE_DECLINE("OFFLINE_DECLINE"),
    
    OFFLINE_APPROVAL("OFFLINE_APPROVAL"),
    
    DEFERRED_AUTHORIZATION("DEFERRED_AUTHORIZATION");

    private String value;

    OperationEnum(String value) {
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
     * The lookup is exact and case-sensitive. An unknown string or null throws
     * IllegalArgumentException.
     */
    public static OperationEnum fromValue(String value) {
      for (OperationEnum b : OperationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<OperationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final OperationEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public OperationEnum read(final JsonReader jsonReader) throws IOException {
        // An unrecognised operation fails the whole parse instead of producing null.
        String value = jsonReader.nextString();
        return OperationEnum.fromValue(value);
      }
    }
  }

  @SerializedName(SERIALIZED_NAME_OPERATION)
  private OperationEnum operation;

  public static final String SERIALIZED_NAME_OPERATION = "operation";
  @SerializedName(SERIALIZED_NAME_APPROVAL_CODE)
  private String approvalCode;

  public static final String SERIALIZED_NAME_APPROVAL_CODE = "approvalCode";
  /**
   * java.util.Date holds an instant with no zone of its own. How it is written and parsed depends
   * on the Gson instance's date handling, not on this class.
   */
  @SerializedName(SERIALIZED_NAME_DATE_TIME)
  private Date dateTime;

  public static final String SERIALIZED_NAME_DATE_TIME = "dateTime";

  /**
   * Nothing here ties approvalCode to OFFLINE_APPROVAL or dateTime to DEFERRED_AUTHORIZATION. Any
   * combination of the three fields, including all null, can be built.
   */
  public OfflineProcessing operation(OperationEnum operation) {
    this.operation = operation;
    return this;
  }

   /**
   * Choose one of the following:&lt;ul&gt; &lt;li&gt;&lt;code&gt;OFFLINE_DECLINE&lt;/code&gt;: the transaction was declined offline.&lt;/li&gt; &lt;li&gt;&lt;code&gt;OFFLINE_APPROVAL&lt;/code&gt;: the transaction was approved offline; use along with the &lt;code&gt;approvalCode&lt;/code&gt; field.&lt;/li&gt; &lt;li&gt;&lt;code&gt;DEFERRED_AUTHORIZATION&lt;/code&gt;: use along with the &lt;code&gt;dateTime&lt;/code&gt; field.&lt;/li&gt;&lt;/ul&gt;
   * @return operation
  **/
  @io.swagger.annotations.ApiModelProperty(value = "")

  @Nullable

  public OperationEnum getOperation() {
    return operation;
  }


  public void setOperation(OperationEnum operation) {
    this.operation = operation;
  }


  public OfflineProcessing approvalCode(String approvalCode) {
    this.approvalCode = approvalCode;
    return this;
  }

   /**
   * Approval code provided by the payment processor for the specific transaction.&lt;br /&gt;Use this field combined with &#x60;OFFLINE_APPROVAL&#x60; operation.
   * @return approvalCode
  **/
  @io.swagger.annotations.ApiModelProperty(value = "Approval code provided by the payment processor for the specific transaction.<br />Use this field combined with `OFFLINE_APPROVAL` operation." )

  @Nullable

  public String getApprovalCode() {
    return approvalCode;
  }


  public void setApprovalCode(String approvalCode) {
    this.approvalCode = approvalCode;
  }


  /**
   * This stores the caller's Date reference. Date is mutable, so later changes to that object by
   * the caller show up here.
   */
  public OfflineProcessing dateTime(Date dateTime) {
    this.dateTime = dateTime;
    return this;
  }

   /**
   * Local date/time of operation as per [ISO 8601](https://en.wikipedia.org/wiki/ISO_8601) standard.&lt;br /&gt;Use this field combined with &#x60;DEFERRED_AUTHORIZATION&#x60; operation.
   * @return dateTime
  **/
  @io.swagger.annotations.ApiModelProperty(value = "Local date/time of operation as per [ISO 8601](https://en.wikipedia.org/wiki/ISO_8601) standard.<br />Use this field combined with `DEFERRED_AUTHORIZATION` operation." )

  @Nullable

  public Date getDateTime() {
    return dateTime;
  }


  public void setDateTime(Date dateTime) {
    this.dateTime = dateTime;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OfflineProcessing offlineProcessing = (OfflineProcessing) o;
    // Date equality compares millisecond instants. Two Dates printed the same but differing by
    // milliseconds are unequal.
    return Objects.equals(this.operation, offlineProcessing.operation) &&
        Objects.equals(this.approvalCode, offlineProcessing.approvalCode) &&
        Objects.equals(this.dateTime, offlineProcessing.dateTime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(operation, approvalCode, dateTime);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class OfflineProcessing {\n");
    
    sb.append("    operation: ").append(toIndentedString(operation)).append("\n");
    sb.append("    approvalCode: ").append(toIndentedString(approvalCode)).append("\n");
    sb.append("    dateTime: ").append(toIndentedString(dateTime)).append("\n");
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
    // Continuation lines of nested output get four extra spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
