/*
 * Describes a refund request: the earlier sale's uniqueRef, the amount to return, a reason and the
 * operator. Each field may be null and can be set after construction.
 */
package com.elvevo.core;

import java.math.BigDecimal;

/**
 * A refund of an earlier sale, referenced by its uniqueRef.
 */
public class CoreRefund {

    private String uniqueRef;
    private BigDecimal amount;
    private String reason;
    private String operator;

    public CoreRefund() {
    }

    /**
     * Sets only the amount, leaving uniqueRef, reason and operator null until their setters are
     * called.
     */
    public CoreRefund(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Sets the reference, amount and reason. No constructor takes the operator, so it must always
     * be set through setOperator.
     */
    public CoreRefund(String uniqueRef, BigDecimal amount, String reason) {
        this.uniqueRef = uniqueRef;
        this.amount = amount;
        this.reason = reason;
    }

    public String getUniqueRef() {
        return uniqueRef;
    }

    public void setUniqueRef(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
