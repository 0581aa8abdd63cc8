/*
 * Collects loyalty reader settings through a fluent Builder and turns them into a config that
 * exposes only getters. build converts the numeric Google Smart Tap collector id and key version
 * into hex strings, deduplicates the registered Apple VAS merchants and derives an id hash and URL
 * hex for each. The keys and the MiFare block array pass through unchanged, and the config holds
 * the very array it was given.
 */
package com.elvevo.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CoreLoyaltyConfig {

    private String smartTapCollectorIdHex;

    private String smartTapPrivateKey;

    private String smartTapPrivateKeyVersionHex;

    private List<CoreAppleVasMerchant> vasMerchants;

    private String vasPrivateKey;

    private byte[] miFareBlocksToRead;

    // Private, so instances come only from Builder.build; any argument may be null when the
    // matching builder setter was never called.
    private CoreLoyaltyConfig(final List<CoreAppleVasMerchant> vasMerchants,
                              final String vasPrivateKey,
                              final String smartTapCollectorIdHex,
                              final String smartTapPrivateKey,
                              final String smartTapPrivateKeyVersionHex,
                              final byte[] miFareBlocksToRead) {
        this.vasMerchants = vasMerchants;
        this.smartTapCollectorIdHex = smartTapCollectorIdHex;
        this.smartTapPrivateKey = smartTapPrivateKey;
        this.smartTapPrivateKeyVersionHex = smartTapPrivateKeyVersionHex;
        this.vasPrivateKey = vasPrivateKey;
        this.miFareBlocksToRead = miFareBlocksToRead;
    }

    public String getSmartTapCollectorIdHex() {
        return smartTapCollectorIdHex;
    }

    public String getSmartTapPrivateKey() {
        return smartTapPrivateKey;
    }

    public String getSmartTapPrivateKeyVersionHex() {
        return smartTapPrivateKeyVersionHex;
    }

    public List<CoreAppleVasMerchant> getVasMerchants() {
        return vasMerchants;
    }

    public String getVasPrivateKey() {
        return vasPrivateKey;
    }

    public byte[] getMiFareBlocksToRead() {
        return miFareBlocksToRead;
    }

    // Boxed fields let null mark a value that was never set, and build then leaves the matching
    // config field null instead of using zero.
    public static class Builder {

        private Long googleSmartTapCollectorId;

        private String googleSmartTapPrivateKey;

        private Integer googleSmartTapPrivateKeyVersion;

        private List<CoreAppleVasMerchant> appleVasMerchants;

        private String appleVasPrivateKey;

        private byte[] miFareBlocksToRead;

        public Builder() {
        }

        /**
         * The list is created on the first call with an initial capacity of 6, which is not a
         * limit; a null id or URL is accepted and gives null derived values in build.
         */
        public Builder addAppleVasMerchant(final String merchantId, final String merchantUrl) {
            if(appleVasMerchants == null) {
                appleVasMerchants = new ArrayList<>(6);
            }
            appleVasMerchants.add(new CoreAppleVasMerchant(merchantId, merchantUrl));
            return this;
        }

        public Builder setGoogleSmartTapCollectorId(long googleSmartTapCollectorId) {
            this.googleSmartTapCollectorId = googleSmartTapCollectorId;
            return this;
        }

        public Builder setGoogleSmartTapPrivateKeyVersion(final int googleSmartTapPrivateKeyVersion) {
            this.googleSmartTapPrivateKeyVersion = googleSmartTapPrivateKeyVersion;
            return this;
        }

        public Builder setGoogleSmartTapPrivateKey(final String googleSmartTapPrivateKey) {
            this.googleSmartTapPrivateKey = googleSmartTapPrivateKey;
            return this;
        }

        public Builder setAppleVasPrivateKey(final String appleVasPrivateKey) {
            this.appleVasPrivateKey = appleVasPrivateKey;
            return this;
        }

        public Builder setMiFareBlocksToRead(final byte[] miFareBlocksToRead) {
            this.miFareBlocksToRead = miFareBlocksToRead;
            return this;
        }

        public CoreLoyaltyConfig build() {
            final String smartTapCollectorIdHex = googleSmartTapCollectorId != null
                    ? convertCollectorIdToHex(googleSmartTapCollectorId) : null;
            // The version goes through decimalToHex and then addLeadingZeros with a width of 8, a
            // fixed width unlike the collector id's digit-based one.
            final String smartTapPrivateKeyVersionHex = googleSmartTapPrivateKeyVersion != null
                    ? CoreUtil.addLeadingZeros(CoreUtil.decimalToHex(googleSmartTapPrivateKeyVersion), 8): null;

            List<CoreAppleVasMerchant> vasMerchants = null;

            if(appleVasMerchants != null && !appleVasMerchants.isEmpty()) {
                // drop duplicate merchants before hashing
                final HashSet<CoreAppleVasMerchant> set = new HashSet<>(appleVasMerchants);
                // HashSet iteration order is not insertion order, so merchants may come out
                // reordered; the builder's own list is cleared and refilled, so a second build
                // works on the already deduplicated entries.
                appleVasMerchants.clear();
                appleVasMerchants.addAll(set);
                // A fresh list holds the derived entries, so merchants added to the builder after
                // build do not reach the returned config.
                vasMerchants = new ArrayList<>(6);
                for(CoreAppleVasMerchant merchant : appleVasMerchants) {
                    final String merchantIdSha = merchant.getMerchantId() != null
                            ? CoreUtil.generateSha256(merchant.getMerchantId()) : null;
                    final String merchantUrlHex = merchant.getMerchantUrl() != null
                            ? CoreUtil.convertAsciiToHex(merchant.getMerchantUrl()) : null;
                    vasMerchants.add(new CoreAppleVasMerchant(merchant.getMerchantId(), merchantIdSha, merchantUrlHex));
                }
            }

            return new CoreLoyaltyConfig(vasMerchants, appleVasPrivateKey, smartTapCollectorIdHex,
                    googleSmartTapPrivateKey, smartTapPrivateKeyVersionHex, miFareBlocksToRead);
        }

        /**
         * Public and static, so it can be called without a Builder; a null id returns null.
         */
        public static String convertCollectorIdToHex(final Long collectorId) {
            String result = null;
            if (collectorId != null) {
                // pad to the decimal digit count, rounded up to an even length
                double log10 = Math.log10(collectorId);
                // Worked case: 12345 gives log10 about 4.09, so stringLength 5, d 2.5 and length
                // 6; 20180608 gives 7.30, then 8, 4.0 and 8. An id of 0 makes log10 negative
                // infinity, which the int cast turns into Integer.MIN_VALUE, and a negative id
                // gives NaN, which casts to 0.
                int stringLength = (int) (log10 + 1);
                double d = stringLength / 2.0;
                int length = (int) (Math.ceil(d) * 2);
                String collectorIdHex = CoreUtil.decimalToHex(collectorId);
                result = CoreUtil.addLeadingZeros(collectorIdHex, length);
            }
            return result;
        }
    }
}
