/*
 * Holds one Apple VAS merchant entry in either of two forms: the raw id and URL a caller
 * registers, or the id together with the hash and hex values that CoreLoyaltyConfig.Builder.build
 * derives from them. Equality and hashing over all four fields let the builder drop duplicate
 * registrations through a HashSet.
 */
package com.elvevo.core;

import java.util.Objects;

@SuppressWarnings({"WeakerAccess", "unused"})
class CoreAppleVasMerchant {

    private String merchantId;

    private String merchantUrl;

    private String merchantIdSha;

    private String merchantUrlHex;

    // Raw form; the SHA and hex fields stay null, so two raw entries are equal exactly when both
    // id and URL match.
    CoreAppleVasMerchant(String merchantId, String merchantUrl) {
        this.merchantId = merchantId;
        this.merchantUrl = merchantUrl;
    }

    // Derived form created by build; merchantUrl stays null here.
    CoreAppleVasMerchant(String merchantId, String merchantIdSha, String merchantUrlHex) {
        this.merchantId = merchantId;
        this.merchantIdSha = merchantIdSha;
        this.merchantUrlHex = merchantUrlHex;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantUrl() {
        return merchantUrl;
    }

    public String getMerchantIdSha() {
        return merchantIdSha;
    }

    public String getMerchantUrlHex() {
        return merchantUrlHex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoreAppleVasMerchant that = (CoreAppleVasMerchant) o;
        return Objects.equals(merchantId, that.merchantId)
                && Objects.equals(merchantUrl, that.merchantUrl)
                && Objects.equals(merchantIdSha, that.merchantIdSha)
                && Objects.equals(merchantUrlHex, that.merchantUrlHex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(merchantId, merchantUrl, merchantIdSha, merchantUrlHex);
    }
}
