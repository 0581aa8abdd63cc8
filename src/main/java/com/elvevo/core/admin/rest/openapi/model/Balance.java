/*
 * Holds a card's balances: a list of per-account balances and a transaction result, which Gson
 * maps to the JSON keys accountBalances and transactionResult. Fluent methods and setters store
 * whatever they are given, and addAccountBalancesItem grows the list one entry at a time. equals,
 * hashCode and toString each read both fields, so a new field has to be added to all three.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Balances of a card.
 */
@ApiModel(description = "Balances of a card.")
public class Balance {
    /**
     * JSON key constant that the annotation below binds to the field, so renaming the Java field
     * leaves the wire name unchanged.
     */
    public static final String SERIALIZED_NAME_ACCOUNT_BALANCES = "accountBalances";
    @SerializedName(SERIALIZED_NAME_ACCOUNT_BALANCES)
    private List<AccountBalance> accountBalances = null;

    public static final String SERIALIZED_NAME_TRANSACTION_RESULT = "transactionResult";
    @SerializedName(SERIALIZED_NAME_TRANSACTION_RESULT)
    private TransactionResult transactionResult;


    public Balance() {
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here, and
     * addAccountBalancesItem then adds to the caller's list.
     */
    public Balance accountBalances(List<AccountBalance> accountBalances) {
        this.accountBalances = accountBalances;
        return this;
    }

    public Balance addAccountBalancesItem(AccountBalance accountBalancesItem) {
        // The list starts null, so the first added item creates it; on a fresh object, adding A
        // and then B gives [A, B].
        if (this.accountBalances == null) {
            this.accountBalances = new ArrayList<>();
        }
        this.accountBalances.add(accountBalancesItem);
        return this;
    }

    /**
     * Balance of each account of the card.
     *
     * @return accountBalances
     **/
    @Nullable
    @ApiModelProperty(value = "Balance of each account of the card.")
    public List<AccountBalance> getAccountBalances() {
        return accountBalances;
    }

    public void setAccountBalances(List<AccountBalance> accountBalances) {
        this.accountBalances = accountBalances;
    }

    public Balance transactionResult(TransactionResult transactionResult) {
        this.transactionResult = transactionResult;
        return this;
    }

    /**
     * Get transactionResult
     *
     * @return transactionResult
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public TransactionResult getTransactionResult() {
        return transactionResult;
    }

    public void setTransactionResult(TransactionResult transactionResult) {
        this.transactionResult = transactionResult;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Balance balance = (Balance) o;
        // Both fields compare with Objects.equals, so two nulls match and two lists match element
        // by element in order.
        return Objects.equals(this.accountBalances, balance.accountBalances) &&
                Objects.equals(this.transactionResult, balance.transactionResult);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountBalances, transactionResult);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Balance {\n");
        sb.append("    accountBalances: ").append(toIndentedString(accountBalances)).append("\n");
        sb.append("    transactionResult: ").append(toIndentedString(transactionResult)).append("\n");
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
        // Only nested line breaks gain the four-space indent, so "x\ny" becomes "x\n    y"; a null
        // field prints as the word null.
        return o.toString().replace("\n", "\n    ");
    }

}
