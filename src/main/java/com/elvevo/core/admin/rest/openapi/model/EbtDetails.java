/*
 * Describes a card's EBT details: a required benefit category drawn from a two-value enum, an
 * optional withdrawal flag and an optional Voucher. Gson maps each of these to the JSON key in its
 * SERIALIZED_NAME constant. The enum carries its own Gson adapter, so the category travels as its
 * string value, and a string that matches no constant fails when read. Equality, hashing and
 * toString use all three fields, and toString nests the Voucher's own text one level deeper.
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
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * EBT details of a card.
 */
@ApiModel(description = "EBT details of a card.")
public class EbtDetails {
    /**
     * EBT benefit category.
     */
    @JsonAdapter(BenefitCategoryEnum.Adapter.class)
    public enum BenefitCategoryEnum {
        CASH("CASH"),

        FOOD_STAMP("FOOD_STAMP");

        /**
         * The wire string for each constant. Here it equals the constant's name, but fromValue and
         * the adapter go by this field, not by name().
         */
        private String value;

        BenefitCategoryEnum(String value) {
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
         * Scans the constants in declaration order and returns the first whose value equals the
         * argument exactly, with case counting. "CASH" returns CASH, but "cash" or null matches
         * nothing and throws IllegalArgumentException.
         */
        public static BenefitCategoryEnum fromValue(String value) {
            for (BenefitCategoryEnum b : BenefitCategoryEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<BenefitCategoryEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final BenefitCategoryEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public BenefitCategoryEnum read(final JsonReader jsonReader) throws IOException {
                // Reads the token as a string and hands it to fromValue, so an unknown category
                // makes this read throw IllegalArgumentException.
                String value = jsonReader.nextString();
                return BenefitCategoryEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_BENEFIT_CATEGORY = "benefitCategory";
    @SerializedName(SERIALIZED_NAME_BENEFIT_CATEGORY)
    private BenefitCategoryEnum benefitCategory;

    public static final String SERIALIZED_NAME_WITHDRAWAL = "withdrawal";
    /**
     * A boxed Boolean, so an absent flag stays null and can be told apart from an explicit false.
     */
    @SerializedName(SERIALIZED_NAME_WITHDRAWAL)
    private Boolean withdrawal;

    public static final String SERIALIZED_NAME_VOUCHER = "voucher";
    @SerializedName(SERIALIZED_NAME_VOUCHER)
    private Voucher voucher;


    public EbtDetails() {
    }

    /**
     * Returns this so that benefitCategory, withdrawal and voucher can be set in one chained
     * expression.
     */
    public EbtDetails benefitCategory(BenefitCategoryEnum benefitCategory) {
        this.benefitCategory = benefitCategory;
        return this;
    }

    /**
     * EBT benefit category.
     *
     * @return benefitCategory
     **/
    @ApiModelProperty(required = true, value = "EBT benefit category.")
    public BenefitCategoryEnum getBenefitCategory() {
        return benefitCategory;
    }

    public void setBenefitCategory(BenefitCategoryEnum benefitCategory) {
        this.benefitCategory = benefitCategory;
    }

    public EbtDetails withdrawal(Boolean withdrawal) {
        this.withdrawal = withdrawal;
        return this;
    }

    /**
     * Whether cash is withdrawn.
     *
     * @return withdrawal
     **/
    @Nullable
    @ApiModelProperty(value = "Whether cash is withdrawn.")
    public Boolean getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(Boolean withdrawal) {
        this.withdrawal = withdrawal;
    }

    public EbtDetails voucher(Voucher voucher) {
        this.voucher = voucher;
        return this;
    }

    /**
     * Get voucher
     *
     * @return voucher
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EbtDetails ebtDetails = (EbtDetails) o;
        // Objects.equals treats two null fields as equal, and the voucher comparison relies on
        // Voucher's own equals.
        return Objects.equals(this.benefitCategory, ebtDetails.benefitCategory) &&
                Objects.equals(this.withdrawal, ebtDetails.withdrawal) &&
                Objects.equals(this.voucher, ebtDetails.voucher);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always get equal
        // hash codes.
        return Objects.hash(benefitCategory, withdrawal, voucher);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EbtDetails {\n");
        sb.append("    benefitCategory: ").append(toIndentedString(benefitCategory)).append("\n");
        sb.append("    withdrawal: ").append(toIndentedString(withdrawal)).append("\n");
        // The Voucher's toString goes through toIndentedString, so its inner lines sit one level
        // deeper than this object's own fields.
        sb.append("    voucher: ").append(toIndentedString(voucher)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

}
