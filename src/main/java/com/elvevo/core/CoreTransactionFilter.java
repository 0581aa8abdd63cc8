/*
 * Collects optional criteria for a transaction search: a date range, a state, a unique reference,
 * an order id, a page size and a paging cursor; every field starts null and is stored unchecked,
 * so an unset criterion reads back as null.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CoreTransactionState;

import java.util.Date;

/**
 * Search criteria for getTransactions. next is the page cursor returned with the previous page.
 */
public class CoreTransactionFilter {

    /**
     * startDate and endDate are Date objects held by reference; nothing checks that startDate
     * comes before endDate.
     */
    private Date startDate;
    private Date endDate;
    private CoreTransactionState state;
    private String uniqueRef;
    private String orderId;
    /**
     * Integer rather than int, so an unset page size stays null instead of defaulting to 0.
     */
    private Integer resultsPerPage;
    /**
     * A null next from CoreTransactions marks the last page, so there is no cursor to put here for
     * a further request.
     */
    private String next;

    public CoreTransactionFilter() {
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public CoreTransactionState getState() {
        return state;
    }

    public void setState(CoreTransactionState state) {
        this.state = state;
    }

    public String getUniqueRef() {
        return uniqueRef;
    }

    public void setUniqueRef(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(Integer resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
