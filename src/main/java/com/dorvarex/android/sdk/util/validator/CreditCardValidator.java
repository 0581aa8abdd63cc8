package com.dorvarex.android.sdk.util.validator;

/**
 * Checks card numbers.
 */
public class CreditCardValidator {

    /**
     * True when the number passes the Luhn check. Spaces and hyphens are ignored; any other
     * non-digit, or fewer than two digits, fails.
     */
    public static boolean validateCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }
        String digits = cardNumber.replaceAll("[ -]", "");
        if (digits.length() < 2 || !digits.matches("\\d+")) {
            return false;
        }

        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
