/*
 * Holds the request data for one card sale as a mutable bean: the amount and order id, card
 * details such as masked PAN, expiry and PIN block data, optional tip, tax and surcharge objects,
 * and flags for capture, signature, fallback and loyalty handling. Callers create an instance
 * through a constructor, fill it through setters and read it back through getters. The class runs
 * no logic beyond storing values, with three exceptions: autoCapture refuses null, and two helpers
 * build a tip or a surcharge object for the caller. The subclasses in this package add their own
 * fields on top.
 */
package com.elvevo.core;

import com.elvevo.core.common.ResponseJson;
import com.elvevo.core.common.contracts.Required;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CoreLoyaltyMode;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DebitAccountType;
import com.elvevo.core.common.enums.DownGradeType;
import com.elvevo.core.common.enums.FallbackReason;
import com.elvevo.core.common.enums.SaleRequestType;
import com.elvevo.core.common.enums.SignatureCollection;
import com.elvevo.core.common.enums.TerminalCategory;
import com.elvevo.core.common.enums.TipType;
import com.elvevo.core.common.enums.TransactionType;

import java.math.BigDecimal;
import java.util.List;

public class CoreSale extends ResponseJson {
    /**
     * The only writer skips null, so getAutoCapture can be unboxed without a null check even
     * though the type is a wrapper.
     */
    private Boolean autoCapture = true;
    /**
     * Wrapper flags such as this one start as null, and callers must handle that before unboxing.
     * Primitive flags like isGiftCard and isSignatureRequired start as false instead.
     */
    private Boolean autoReady;
    private Boolean processAsSale;
    private boolean isGiftCard;
    private boolean isSignatureRequired;
    private String deviceType;
    private TerminalCategory terminalCategory;
    private String deviceFirmware;
    private CoreEmvType emvType;
    private CoreSignature signature;
    /**
     * The Required annotation is the only marker here. No check in this class rejects a missing
     * value, so the no-argument constructor or setAmount(null) leaves the amount null.
     */
    @Required
    private BigDecimal amount;
    private Boolean fallback;
    private FallbackReason fallbackReason;
    /**
     * This field is protected, as are maskedPAN, transactionType and debitAccountType, so
     * subclasses can assign it directly without going through the setter.
     */
    protected String cardHolderName;
    private List<CoreCustomField> customFields;
    private DownGradeType downGradeType;
    private Boolean isContactlessMsr;
    private CoreSurcharge surcharge;
    private Boolean bypassSurcharge;
    /**
     * Marked transient, as is googleSmartTapCollectorId, so serializers that honour the modifier
     * leave it out. It starts as PAYMENT_ONLY, and the setter accepts any value, including null.
     */
    private transient CoreLoyaltyMode loyaltyMode = CoreLoyaltyMode.PAYMENT_ONLY;
    /**
     * Reads 0 until set. No unit or range is checked here.
     */
    private int cardRequestTimeout;
    private Boolean displayAmountAtStart;
    /**
     * Starts at -1 rather than 0, so an instance whose id was never set can be told apart from one
     * set to 0.
     */
    private transient long googleSmartTapCollectorId = -1;
    /**
     * Stored by reference: the setter keeps the caller's array and the getter hands back that same
     * array, so later changes to it show through.
     */
    private byte[] miFareBlocksToRead = null;

    /**
     * Leaves every field at its declared default, including a null amount.
     */
    public CoreSale() {
    }
    public CoreSale(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Delegates to the one-argument constructor so that its amount assignment runs first, then
     * stores the order id.
     */
    public CoreSale(BigDecimal amount, String orderId) {
        this(amount);
        this.orderId = orderId;
    }

    protected String maskedPAN;
    private String dateTime;
    private String cardType;
    private String orderId;
    private CoreTax tax;
    protected TransactionType transactionType;
    private CoreTip tip;
    /**
     * Defaults to NOTSPECIFIED, so a sale that never sets an account type still reports one. The
     * setter can still store null.
     */
    protected DebitAccountType debitAccountType = DebitAccountType.NOTSPECIFIED;
    /**
     * Primitive, so it reads 0 until set, which looks the same as a PAN whose first digit is 0.
     */
    private int firstDigitOfPan;
    private String serial;
    private CoreTransactionInputMethod transactionInputMethod;
    private SignatureCollection signatureCollection;
    private CoreSecureCard coreSecureCard;
    private SaleRequestType saleRequestType;
    private String expiryDate;
    private String encryptedPinBlock;
    private String pinBlockKsn;
    private boolean isDelayedAuthEnabled;


    public void setAmount(BigDecimal amount){
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public BigDecimal getAmount(){
        return this.amount;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return this.cardType;
    }

    /**
     * Keeps a single tax. A second call replaces the first rather than adding to it.
     */
    public void addTax(CoreTax tax) {
        this.tax = tax;
    }

    public CoreTax getTax() {
        return tax;
    }

    public void setTip(CoreTip tip) {
        this.tip = tip;
    }

    /**
     * Builds a fresh CoreTip of type FIXED_AMOUNT and replaces any tip set earlier, including one
     * of another type given through setTip. The amount is passed to setAmount as is, even if it is
     * null.
     */
    public void addTipWithAmount(BigDecimal tipAmount) {
        CoreTip coreTip = new CoreTip();
        coreTip.setAmount(tipAmount);
        coreTip.setTipType(TipType.FIXED_AMOUNT);
        this.tip = coreTip;
    }

    public CoreTip getTip() {
        return tip;
    }

    public Boolean getAutoReady() {
        return autoReady;
    }
    public void setFallback(Boolean fallback) {
        this.fallback = fallback;
    }

    public Boolean getFallback() {
        return fallback;
    }

    public void setAutoReady(Boolean autoReady) {
        this.autoReady = autoReady;
    }

    public CoreSignature getSignature() {
        return signature;
    }

    public void setSignature(CoreSignature signature) {
        this.signature = signature;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public DebitAccountType getDebitAccountType() {
        return debitAccountType;
    }

    public void setDebitAccountType(DebitAccountType debitAccountType) {
        this.debitAccountType = debitAccountType;
    }

    public int getFirstDigitOfPan() {
        return firstDigitOfPan;
    }

    public void setFirstDigitOfPan(int firstDigitOfPan) {
        this.firstDigitOfPan = firstDigitOfPan;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public CoreTransactionInputMethod getTransactionInputMethod() {
        return transactionInputMethod;
    }

    public void setTransactionInputMethod(
            CoreTransactionInputMethod transactionInputMethod) {
        this.transactionInputMethod = transactionInputMethod;
    }

    public SignatureCollection getSignatureCollection() {
        return signatureCollection;
    }

    public void setSignatureCollection(SignatureCollection signatureCollection) {
        this.signatureCollection = signatureCollection;
    }

    public CoreSecureCard getCoreSecureCard() {
        return coreSecureCard;
    }

    public void setCoreSecureCard(CoreSecureCard coreSecureCard) {
        this.coreSecureCard = coreSecureCard;
    }

    public SaleRequestType getSaleRequestType() {
        return saleRequestType;
    }

    public void setSaleRequestType(SaleRequestType saleRequestType) {
        this.saleRequestType = saleRequestType;
    }

    public TerminalCategory getTerminalCategory() {
        return terminalCategory;
    }

    public void setTerminalCategory(TerminalCategory terminalCategory) {
        this.terminalCategory = terminalCategory;
    }

    public boolean isSignatureRequired() {
        return isSignatureRequired;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        isSignatureRequired = signatureRequired;
    }

    public void setDelayedAuthEnabled(boolean isDelayedAuthEnabled) {
        this.isDelayedAuthEnabled = isDelayedAuthEnabled;
    }

    public boolean isDelayedAuthEnabled() {
        return isDelayedAuthEnabled;
    }

    public void setGiftCard(boolean giftCard) {
        isGiftCard = giftCard;
    }

    public boolean isGiftCard() {
        return isGiftCard;
    }

    /**
     * Stored independently of the fallback flag. Nothing here requires a reason when fallback is
     * true or clears the reason when it is false.
     */
    public void setFallbackReason(FallbackReason fallbackReason) {
        this.fallbackReason = fallbackReason;
    }

    public FallbackReason getFallbackReason() {
        return fallbackReason;
    }

    public void setDeviceFirmware(String deviceFirmware) {
        this.deviceFirmware = deviceFirmware;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public void setEmvType(CoreEmvType emvType) {
        this.emvType = emvType;
    }

    public CoreEmvType getEmvType() {
        return emvType;
    }


    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * Kept beside pinBlockKsn with no check that the two are set together.
     */
    public void setEncryptedPinBlock(String encryptedPinBlock) {
        this.encryptedPinBlock = encryptedPinBlock;
    }

    public String getEncryptedPinBlock() {
        return encryptedPinBlock;
    }

    public void setPinBlockKsn(String pinBlockKsn) {
        this.pinBlockKsn = pinBlockKsn;
    }

    public String getPinBlockKsn() {
        return pinBlockKsn;
    }


    /**
     * Returns the stored list itself, not a copy, so callers that add to it change this sale. It
     * is null until set.
     */
    public List<CoreCustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CoreCustomField> customFields) {
        this.customFields = customFields;
    }

    public Boolean getContactlessMsr() {
        return isContactlessMsr;
    }

    public void setContactlessMsr(Boolean contactlessMsr) {
        isContactlessMsr = contactlessMsr;
    }

    public DownGradeType getDownGradeType() {
        return downGradeType;
    }

    public void setDownGradeType(DownGradeType downGradeType) {
        this.downGradeType = downGradeType;
    }

    public int getCardRequestTimeout() {
        return cardRequestTimeout;
    }

    public void setCardRequestTimeout(int cardRequestTimeout) {
        this.cardRequestTimeout = cardRequestTimeout;
    }

    public Boolean getDisplayAmountAtStart() {
        return displayAmountAtStart;
    }

    public void setDisplayAmountAtStart(Boolean displayAmountAtStart) {
        this.displayAmountAtStart = displayAmountAtStart;
    }

    /**
     * The default value is true.
     * @return
     */
    public Boolean getAutoCapture() {
        return autoCapture;
    }

    /**
     * The default value is true; a null value keeps the current setting.
     * @param autoCapture
     */
    public void setAutoCapture(Boolean autoCapture) {
        if (autoCapture != null){
            this.autoCapture = autoCapture;
        }
    }

    public Boolean getProcessAsSale() {
        return processAsSale;
    }

    public void setProcessAsSale(Boolean processAsSale) {
        this.processAsSale = processAsSale;
    }

    public CoreSurcharge getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(CoreSurcharge surcharge) {
        this.surcharge = surcharge;
    }
    /**
     * Builds a new CoreSurcharge holding only the percentage and stores it through setSurcharge,
     * so any surcharge set earlier is dropped.
     */
    public void addSurchargeWithPercentage(BigDecimal percentage) {
        CoreSurcharge surcharge = new CoreSurcharge();
        surcharge.setPercentage(percentage);
        setSurcharge(surcharge);
    }
    public Boolean getBypassSurcharge() {
        return bypassSurcharge;
    }

    public void setBypassSurcharge(Boolean bypassSurcharge) {
        this.bypassSurcharge = bypassSurcharge;
    }

    public CoreLoyaltyMode getLoyaltyMode() {
        return loyaltyMode;
    }

    public void setLoyaltyMode(CoreLoyaltyMode loyaltyMode) {
        this.loyaltyMode = loyaltyMode;
    }

    public long getGoogleSmartTapCollectorId() {
        return googleSmartTapCollectorId;
    }

    public void setGoogleSmartTapCollectorId(long googleSmartTapCollectorId) {
        this.googleSmartTapCollectorId = googleSmartTapCollectorId;
    }

    public byte[] getMiFareBlocksToRead() {
        return miFareBlocksToRead;
    }

    public void setMiFareBlocksToRead(byte[] miFareBlocksToRead) {
        this.miFareBlocksToRead = miFareBlocksToRead;
    }
}
