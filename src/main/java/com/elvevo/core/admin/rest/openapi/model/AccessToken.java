/*
 * Holds the reply to a token request: a bearer token string, its lifetime and an optional receipts
 * flag, mapped to JSON keys by Gson through the SerializedName constants. Fields are set either
 * through the fluent methods, which return this so calls chain, or through plain setters. equals,
 * hashCode and toString all cover the same three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The token that authorizes the later requests.
 */
@ApiModel(description = "The token that authorizes the later requests.")
public class AccessToken {
    /**
     * Each SERIALIZED_NAME constant is the JSON key of the field below it, public so other code
     * can use the wire name without repeating the literal.
     */
    public static final String SERIALIZED_NAME_TOKEN = "token";
    @SerializedName(SERIALIZED_NAME_TOKEN)
    private String token;

    public static final String SERIALIZED_NAME_EXPIRES_IN = "expiresIn";
    @SerializedName(SERIALIZED_NAME_EXPIRES_IN)
    private Integer expiresIn;

    public static final String SERIALIZED_NAME_ENABLE_RECEIPTS = "enableReceipts";
    @SerializedName(SERIALIZED_NAME_ENABLE_RECEIPTS)
    private Boolean enableReceipts;


    public AccessToken() {
    }

    /**
     * Fluent setter: assigns and returns this, so new AccessToken().token(t).expiresIn(8) builds a
     * filled object in one expression.
     */
    public AccessToken token(String token) {
        this.token = token;
        return this;
    }

    /**
     * Token to send as a bearer token.
     *
     * @return token
     **/
    @ApiModelProperty(required = true, value = "Token to send as a bearer token.")
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AccessToken expiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    /**
     * Hours the token stays valid.
     *
     * @return expiresIn
     **/
    @ApiModelProperty(required = true, value = "Hours the token stays valid.")
    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public AccessToken enableReceipts(Boolean enableReceipts) {
        this.enableReceipts = enableReceipts;
        return this;
    }

    /**
     * Whether receipts are enabled for the terminal.
     *
     * @return enableReceipts
     **/
    @Nullable
    @ApiModelProperty(value = "Whether receipts are enabled for the terminal.")
    public Boolean getEnableReceipts() {
        return enableReceipts;
    }

    public void setEnableReceipts(Boolean enableReceipts) {
        this.enableReceipts = enableReceipts;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an AccessToken, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccessToken accessToken = (AccessToken) o;
        return Objects.equals(this.token, accessToken.token) &&
                Objects.equals(this.expiresIn, accessToken.expiresIn) &&
                Objects.equals(this.enableReceipts, accessToken.enableReceipts);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal tokens hash alike; Objects.hash
        // accepts null fields.
        return Objects.hash(token, expiresIn, enableReceipts);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AccessToken {\n");
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
        sb.append("    expiresIn: ").append(toIndentedString(expiresIn)).append("\n");
        sb.append("    enableReceipts: ").append(toIndentedString(enableReceipts)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A missing field prints as the text null; otherwise each newline in the value's text gets
        // four spaces after it, so nested lines stay aligned.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
