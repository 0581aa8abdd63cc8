/*
 * Models a tip as a kind plus two value slots: type says whether the tip is a percentage or a
 * fixed amount, and amount or percentage holds the figure. Gson maps the JSON keys through
 * @SerializedName, and the nested TypeEnum carries its own adapter, so the type is written and
 * read as its plain string. The three fields are independent: nothing here clears or checks the
 * slot that does not match type.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nullable;

@ApiModel(description = "Tip amount or percentage to be included.  **Note:** Percentage tips will be always applied over the after-tax amount.")
public class Tip {
    
    
    @SerializedName("type")
    private TypeEnum type;
    @JsonAdapter(TypeEnum.Adapter.class)
    public enum TypeEnum {
        PERCENTAGE("PERCENTAGE"),
        
        FIXED_AMOUNT("FIXED_AMOUNT");
        
        private String value;
        
        TypeEnum(String value) {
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
         * Matches the exact, case-sensitive string; lowercase text or null falls through the loop
         * and throws IllegalArgumentException quoting the text.
         */
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + text + "'");
        }
        
        public static class Adapter extends TypeAdapter<TypeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }
            
            @Override
            public TypeEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return TypeEnum.fromValue(value);
            }
        }
    }
    
    /**
     * BigDecimal keeps the fixed amount exact; equals compares it with BigDecimal.equals, which
     * counts scale, so amounts of 5.0 and 5.00 make two Tips unequal.
     */
    @SerializedName("amount")
    private BigDecimal amount;
    
    /**
     * A Double, so equality follows Double.equals: NaN equals NaN, while 0.0 and -0.0 differ.
     */
    @SerializedName("percentage")
    private Double percentage;
    
    public static final String SERIALIZED_NAME_AMOUNT = "amount";
    public static final String SERIALIZED_NAME_PERCENTAGE = "percentage";
    public static final String SERIALIZED_NAME_TYPE = "type";
    
    public Tip type(TypeEnum type) {
        this.type = type;
        return this;
    }
    
    /**
     * Get type
     * @return type
     **/
    @ApiModelProperty(required = true, value = "")
    
    public TypeEnum getType() {
        return type;
    }
    
    public void setType(TypeEnum type) {
        this.type = type;
    }
    
    public Tip amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }
    
    /**
     * This field must used when the tip is of type `FIXED_AMOUNT`. Otherwise, refer to the `percentage` property instead.
     * @return amount
     **/
    @ApiModelProperty(value = "This field must used when the tip is of type `FIXED_AMOUNT`. Otherwise, refer to the `percentage` property instead.")
    @Nullable
    public BigDecimal getAmount() {
        return amount;
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    
    public Tip percentage(Double percentage) {
        this.percentage = percentage;
        return this;
    }
    
    /**
     * This field must used when the tip is of type `PERCENTAGE`. Otherwise, refer to the `amount` property instead.
     * @return percentage
     **/
    @ApiModelProperty(value = "This field must used when the tip is of type `PERCENTAGE`. Otherwise, refer to the `amount` property instead.")
    @Nullable
    public Double getPercentage() {
        return percentage;
    }
    
    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // A subclass never matches because getClass must be identical; after that, all three
        // fields must match.
        final Tip tip = (Tip)o;
        return Objects.equals(this.type, tip.type)
                && Objects.equals(this.amount, tip.amount)
                && Objects.equals(this.percentage, tip.percentage);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(type, amount, percentage);
    }
    
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class Tip {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
        sb.append("    percentage: ").append(toIndentedString(percentage)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as null; any other value gets four extra spaces after each newline
        // so nested output stays indented.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
    
}
