/*
 * Amount wraps a BigDecimal money or percentage value together with the scale used for arithmetic
 * results and plain-string output. The String path parses loosely and is the only setter that
 * derives the percentage and currency flags from the text. Arithmetic methods never modify either
 * operand; they return a new Amount whose scale is the left operand's, or the receiver itself when
 * either side holds no value. Formatting methods branch on the flags: percentage first, then
 * currency, else a plain decimal string.
 */
package com.dorvarex.android.sdk.util;

import android.text.TextUtils;

import com.dorvarex.android.sdk.Logger;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

@JsonAdapter(AmountJsonAdapter.class)
public class Amount implements Serializable {

    /**
     * Null until a parse or set succeeds; every arithmetic, comparison and formatting method
     * checks this before touching it.
     */
    BigDecimal value;

    /**
     * Scale for results and plain-string output; it can differ from value.scale(), since a scale
     * of 0 is mapped to 2 without rescaling value.
     */
    int decimalPlaces = 2;
    boolean isPercentage = false;
    boolean isCurrency = false;


    public Amount(double value) { setValue(value); }

    public Amount(Amount amount) {
        if(amount != null) {
            // setScale dereferences value, so it only runs when the source held one; the flags are
            // copied afterwards because the BigDecimal setter never touches them.
            setValue(amount.toDecimal());
            if(value != null) {
                setScale(amount.decimalPlaces);
            }
            isPercentage = amount.isPercentage;
            isCurrency = amount.isCurrency;
        }
    }

    public Amount(String value) {
        setValue(value);
    }

    public Amount(BigDecimal value) {
        setValue(value);
    }



    /**
     * Sets value from a Double, may lose precision.
     * @param value Value to set.
     */
    public void setValue(double value) {
        /* double has precision issues, prefer string constructor */
        setValue(BigDecimal.valueOf(value));
    }

    /**
     * Leaves the flags and any earlier value untouched on null input; for example, new
     * BigDecimal("1E+3") has scale -3, so decimalPlaces becomes 0.
     */
    public void setValue(BigDecimal value) {
        if(value != null) {
            this.value = value;
            this.decimalPlaces = value.scale();
            if(decimalPlaces == 0) {
                decimalPlaces = 2;
            }
            if(decimalPlaces < 0) {
                decimalPlaces = 0;
            }
        }
    }

    /**
     * Sets value from a string, most accurate way to handle money amounts from the SDK.
     * Only digits, '.' and '-' are kept for parsing; a '%' marks the amount as a percentage.
     * @param value String value to attempt to parse.
     */
    public void setValue(String value) {
        // Empty or null input returns early, leaving value and both flags unchanged.
        if(TextUtils.isEmpty(value)) {
            return;
        }

        isPercentage = value.contains("%");
        // Detects only the currency symbol of the default locale's currency format.
        isCurrency = value.contains(((DecimalFormat)NumberFormat.getCurrencyInstance()).getDecimalFormatSymbols().getCurrencySymbol());

        String toParse = "";
        // Keeps only digits, '.' and '-', so "1,234.50" parses as 1234.50 and "12.5%" as 12.5 with
        // isPercentage set; text with no digits becomes 0.00.
        for(Character c : value.toCharArray()) {
            if(Character.isDigit(c) || c == '.' || c == '-') {
                toParse += c;
            }
        }
        if(TextUtils.isEmpty(toParse)) {
            toParse = "0.00";
        }

        this.value = new BigDecimal(toParse);
        decimalPlaces = this.value.scale();
        if(decimalPlaces == 0) {
            decimalPlaces = 2;
        }
        if(decimalPlaces < 0) {
            decimalPlaces = 0;
        }
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public boolean isPercentageType() {
        return isPercentage;
    }

    public boolean isCurrency() {
        return isCurrency;
    }

    public void setIsCurrency(boolean isCurrency) {
        this.isCurrency = isCurrency;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * Mutates this Amount and returns it for chaining; HALF_UP means 2.345 at scale 2 becomes
     * 2.35.
     */
    public Amount setScale(int scale) {
        this.decimalPlaces = scale;
        this.value = this.value.setScale(scale, RoundingMode.HALF_UP);
        return this;
    }

    public boolean isLessThan(String value) { return this.isLessThan(new Amount(value)); }
    public boolean isLessThan(double value) {
        return this.isLessThan(new Amount(value));
    }
    public boolean isLessThan(BigDecimal value) {
        return this.isLessThan(new Amount(value));
    }
    public boolean isLessThan(Amount value) {
        boolean lessThan = false;
        // When either side lacks a value, all three comparisons return false, so an unset Amount
        // is neither less, greater nor equivalent.
        if(value != null && value.value != null && this.value != null) {
            // XOR warns only when exactly one operand is a percentage.
            Logger.warnIf(isPercentage ^ value.isPercentage, "Mismatched comparison between percentage and non-percentage.  Are you sure this is right?");
            if(this.value.doubleValue() < value.value.doubleValue()) {
                lessThan = true;
            }
        }
        return lessThan;
    }
    public boolean isGreaterThan(String value) { return this.isGreaterThan(new Amount(value)); }
    public boolean isGreaterThan(double value) {
        return this.isGreaterThan(new Amount(value));
    }
    public boolean isGreaterThan(BigDecimal value) {
        return this.isGreaterThan(new Amount(value));
    }
    public boolean isGreaterThan(Amount value) {
        boolean greaterThan = false;
        if(value != null && value.value != null && this.value != null) {
            Logger.warnIf(isPercentage ^ value.isPercentage, "Mismatched comparison between percentage and non-percentage.  Are you sure this is right?");
            if(this.value.doubleValue() > value.value.doubleValue()) {
                greaterThan = true;
            }
        }
        return greaterThan;
    }
    public boolean isEquivalentTo(String value) { return this.isEquivalentTo(new Amount(value)); }
    public boolean isEquivalentTo(double value) {
        return this.isEquivalentTo(new Amount(value));
    }
    public boolean isEquivalentTo(BigDecimal value) {
        return this.isEquivalentTo(new Amount(value));
    }
    public boolean isEquivalentTo(Amount value) {
        boolean isSame = false;
        if(value != null && value.value != null && this.value != null) {
            Logger.warnIf(isPercentage ^ value.isPercentage, "Mismatched comparison between percentage and non-percentage.  Are you sure this is right?");
            // Comparing doubles rather than BigDecimal.equals makes 1.0 and 1.00 equivalent.
            if(this.value.doubleValue() == value.value.doubleValue()) {
                isSame = true;
            }
        }
        return isSame;
    }

    public Amount multiplyBy(String value) { return this.multiplyBy(new Amount(value)); };
    public Amount multiplyBy(BigDecimal value) { return this.multiplyBy(new Amount(value)); }
    public Amount multiplyBy(Amount value) {
        if(value != null && value.value != null && this.value != null) {
            // A percentage operand counts as a fraction of 100: 200.00 times "15%" gives 3000.00,
            // divided by 100 is 30.00.
            if(value.isPercentage) {
                BigDecimal result = this.value.multiply(value.value).divide(new BigDecimal(100)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                // The result keeps this operand's scale but loses both flags, because the
                // BigDecimal constructor does not set them.
                return new Amount(result);
            }
            else {
                BigDecimal result = this.value.multiply(value.value).setScale(decimalPlaces, RoundingMode.HALF_UP);
                return new Amount(result);
            }
        }
        // Returns this, not a copy, when either value is missing.
        return this;
    };

    public Amount divideBy(Amount value) {
        if(value != null && value.value != null && this.value != null) {
            if(value.isPercentage) {
                // Dividing by a percentage gives the whole it is a part of, so 30.00 divided by
                // 15% gives 200.00.
                BigDecimal result = this.value.multiply(new BigDecimal(100)).divide(value.value, decimalPlaces, RoundingMode.HALF_UP);
                return new Amount(result);
            }
            else {
                // Rounds to this operand's scale, so 10.00 divided by 3 gives 3.33; BigDecimal
                // throws ArithmeticException for a zero divisor.
                BigDecimal result = this.value.divide(value.value, decimalPlaces, RoundingMode.HALF_UP).setScale(decimalPlaces, RoundingMode.HALF_UP);
                return new Amount(result);
            }
        }
        return this;
    }

    public Amount addTo(String value) { return this.addTo(new Amount(value)); };
    public Amount addTo(BigDecimal value) { return this.addTo(new Amount(value)); }
    public Amount addTo(Amount value) {
        if(value != null && value.value != null && this.value != null) {
            Logger.warnIf(isPercentage ^ value.isPercentage, "Mismatched operation between percentage and non-percentage.  Are you sure this is right?");
            // Rounding to the left operand's scale can drop digits: 1.5 (scale 1) plus 0.25 gives
            // 1.75, rounded to 1.8.
            BigDecimal result = this.value.add(value.value).setScale(decimalPlaces, RoundingMode.HALF_UP);
            return new Amount(result);
        }
        return this;
    }

    public Amount subtractBy(String value) { return this.subtractBy(new Amount(value)); };
    public Amount subtractBy(BigDecimal value) { return this.subtractBy(new Amount(value)); }
    public Amount subtractBy(Amount value) {
        if(value != null && value.value != null && this.value != null) {
            Logger.warnIf(isPercentage ^ value.isPercentage, "Mismatched operation between percentage and non-percentage.  Are you sure this is right?");
            // Same scale rule as addTo: the result is rounded to this operand's decimalPlaces.
            BigDecimal result = this.value.subtract(value.value).setScale(decimalPlaces, RoundingMode.HALF_UP);
            return new Amount(result);
        }
        return this;
    }


    public String toLocalizedCurrencyStringWithSymbols()  {
        if(value == null) {
            return null;
        }
        // Uses the default locale's currency format; always showing the separator keeps the
        // decimal mark even on whole amounts.
        NumberFormat localizedFormat = NumberFormat.getCurrencyInstance();
        ((DecimalFormat)localizedFormat).setDecimalSeparatorAlwaysShown(true);
        return localizedFormat.format(value);
    }

    public String toLocalizedCurrencyString() {
        if(value == null) {
            return null;
        }
        NumberFormat localizedFormat = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = ((DecimalFormat)localizedFormat).getDecimalFormatSymbols();
        // DecimalFormat hands out a copy of its symbols, so the emptied symbol only takes effect
        // once set back on the format.
        symbols.setCurrencySymbol("");
        ((DecimalFormat)localizedFormat).setDecimalFormatSymbols(symbols);
        ((DecimalFormat)localizedFormat).setDecimalSeparatorAlwaysShown(false);
        return localizedFormat.format(value);
    }

    public String toLocalizedPercentageString() {
        if(value == null) {
            return null;
        }
        NumberFormat localizedFormat = NumberFormat.getPercentInstance();
        localizedFormat.setMaximumFractionDigits(decimalPlaces);
        // value holds 12.5 for 12.5%, while the percent format multiplies by 100, hence the
        // division first; at one decimal place this prints as 12.5%.
        return localizedFormat.format(value.divide(new BigDecimal(100)));
    }

    public String toLocalizedPercentageString(int precision) {
        if(value == null) {
            return null;
        }
        NumberFormat localizedFormat = NumberFormat.getPercentInstance();
        localizedFormat.setMaximumFractionDigits(precision);
        // Setting both bounds pads as well as truncates: 12.5 at precision 2 prints as 12.50%.
        localizedFormat.setMinimumFractionDigits(precision);
        return localizedFormat.format(value.divide(new BigDecimal(100)));
    }

    public double toDouble() {
        // Unboxes the Double that convertTo returns.
        return convertTo(Double.class);
    }

    public BigDecimal toDecimal() {
        // Returns the stored BigDecimal itself; BigDecimal is immutable, so callers cannot alter
        // this Amount through it.
        return convertTo(BigDecimal.class);
    }

    public String toDisplayString() {
        // Percentage wins over currency when both flags are set; unlike toString, the currency
        // branch here keeps the symbol.
        if(isPercentage) {
            return toLocalizedPercentageString();
        } else if(isCurrency) {
            return toLocalizedCurrencyStringWithSymbols();
        }

        return convertTo(String.class);
    }

    @Override
    public String toString() {
        if(isPercentage) {
            return toLocalizedPercentageString();
        } else if(isCurrency) {
            // The currency branch omits the symbol, unlike toDisplayString.
            return toLocalizedCurrencyString();
        }
        return convertTo(String.class);
    }

    public <T> T convertTo(Class<T> clazz) {
        if(value == null) {
            return null;
        }

        if(clazz == BigDecimal.class) {
            return (T)value;
        }
        else if(clazz == Double.class || clazz == double.class) {
            // Integral conversions use BigDecimal's narrowing methods, which drop the fraction and
            // keep only the low-order bits when the value is out of range.
            return (T) new Double(value.doubleValue());
        }
        else if(clazz == Long.class || clazz == long.class) {
            return (T) new Long(value.longValue());
        }
        else if(clazz == Short.class || clazz == short.class) {
            return (T) new Short(value.shortValue());
        }
        else if(clazz == Integer.class || clazz == int.class) {
            return (T) new Integer(value.intValue());
        }
        else if(clazz == Byte.class || clazz == byte.class) {
            return (T) new Byte(value.byteValue());
        }
        else if(clazz == String.class) {
            // Rounds to decimalPlaces, without changing value, and avoids exponent notation, so a
            // value 5 parsed from "5" (scale 0, decimalPlaces 2) prints as "5.00".
            return (T) value.setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString();
        }
        else {
            throw new IllegalArgumentException("Unable to convert to specified class.");
        }
    }

    public String toCents()  {
        // 12.34 becomes "1234"; a fraction of a cent is rounded half up.
        Amount cents = new Amount(value).multiplyBy(new Amount(100.0));
        // An unset value stays null through the constructor and multiplyBy, so this returns null
        // rather than throwing.
        return cents.isNull() ? null : cents.setScale(0).toString();
    }

}
