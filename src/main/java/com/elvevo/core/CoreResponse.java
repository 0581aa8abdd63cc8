/*
 * Holds response fields such as approval code, amounts, card details, verification codes, order
 * references and balances as a mutable bean. Each field is written through a setter and read back
 * through a getter, with no validation, conversion or derived values. It extends ResponseJson.
 * With no constructor or field initializers, every field starts null until its setter runs.
 */
package com.elvevo.core;

import com.elvevo.core.common.ResponseJson;
import com.elvevo.core.common.enums.AvsResponseCode;
import com.elvevo.core.common.enums.CvvResponseCode;
import com.elvevo.core.common.enums.SaleRequestType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class CoreResponse extends ResponseJson {

    private String approvalCode;
    /**
     * Amounts are BigDecimal and stored as given, so scale and rounding are whatever the caller of
     * the setter supplied.
     */
    private BigDecimal authorizedAmount;
    private AvsResponseCode avsResponseCode;
    private CvvResponseCode cvvResponseCode;
    /**
     * The Date is kept by reference: setDateTime stores the caller's instance and getDateTime
     * returns that same instance.
     */
    private Date dateTime;
    private String currency;
    private String cardType;
    private String description;
    private String code;
    private String uniqueRef;
    private String cardHolderName;
    /**
     * Card number and expiry date are plain strings kept exactly as set; nothing here masks or
     * reformats them.
     */
    private String cardNumber;
    private String expiryDate;
    private String secureCardMerchantRef;
    private String cardReferenceNumber;
    private String bankResponseCode;
    private String orderNumber;
    /**
     * status and type are free-form strings; no enum constrains their values here.
     */
    private String status;
    private String terminalId;
    private String type;
    private BigDecimal cashBackAmount;
    /**
     * Declared as ArrayList rather than List, so the getter and setter fix that concrete type for
     * callers.
     */
    private ArrayList<CoreAvailableBalance> balances;
    /**
     * SaleRequestType is an enum, so unlike status and type it holds only its declared constants
     * or null.
     */
    private SaleRequestType saleRequestType;
    private String orderId;


    /**
     * The getter spells AVS in capitals while the setter is setAvsResponseCode; both work on the
     * same avsResponseCode field.
     */
    public AvsResponseCode getAVSResponseCode() {
        return avsResponseCode;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public BigDecimal getAuthorizedAmount() {
        return authorizedAmount;
    }

    /**
     * Same capitalised getter name as for AVS, paired with setCvvResponseCode on the same field.
     */
    public CvvResponseCode getCVVResponseCode() {
        return cvvResponseCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUniqueRef() {
        return uniqueRef;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setAvsResponseCode(AvsResponseCode avsResponseCode) {
        this.avsResponseCode = avsResponseCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setAuthorizedAmount(BigDecimal authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public void setCvvResponseCode(CvvResponseCode cvvResponseCode) {
        this.cvvResponseCode = cvvResponseCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUniqueRef(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardReferenceNumber() {
        return cardReferenceNumber;
    }

    public void setCardReferenceNumber(String cardReferenceNumber) {
        this.cardReferenceNumber = cardReferenceNumber;
    }

    public String getSecureCardMerchantRef() {
        return secureCardMerchantRef;
    }

    public void setSecureCardMerchantRef(String secureCardMerchantRef) {
        this.secureCardMerchantRef = secureCardMerchantRef;
    }

    public String getBankResponseCode() {
        return bankResponseCode;
    }

    public void setBankResponseCode(String bankResponseCode) {
        this.bankResponseCode = bankResponseCode;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public SaleRequestType getSaleRequestType() {
        return saleRequestType;
    }
    public void setSaleRequestType(SaleRequestType saleRequestType) {
        this.saleRequestType = saleRequestType;
    }
  
    /**
     * Named getBalanceAmount and setBalanceAmount though the field is balances; the list is stored
     * and handed out by reference, so a caller that changes it changes this response.
     */
    public ArrayList<CoreAvailableBalance> getBalanceAmount() {
        return balances;
    }
    public void setBalanceAmount(ArrayList<CoreAvailableBalance> balances) {
        this.balances = balances;
    }
  
    /**
     * Stays null unless set; there is no default of zero.
     */
    public BigDecimal getCashBackAmount() { return cashBackAmount; }
    public void setCashBackAmount(BigDecimal cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * orderId is a separate field from orderNumber; neither is derived from the other.
     */
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
