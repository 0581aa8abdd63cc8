/*
 * Base model for a payment request. It holds a protected channel discriminator seeded from the
 * runtime class name, terminal and operator, client IP, capture and sale flags, the order,
 * stored-credential and customer data, a list of custom fields, the card data as a Payload and
 * offline-processing data. Subclasses such as MotoPaymentRequest inherit all of it and overwrite
 * channel in their constructors. Each property has a chaining setter returning this and a plain
 * setter, and the list has an add method that creates an ArrayList on first use. equals, hashCode
 * and toString each cover all twelve fields.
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
 * A payment. channel (POS, WEB or MOTO) selects the subclass when read.
 */
@ApiModel(description = "A payment. channel (POS, WEB or MOTO) selects the subclass when read.")
public class PaymentRequest {
    /**
     * Protected so subclass constructors can assign it directly after this constructor has run.
     */
    public static final String SERIALIZED_NAME_CHANNEL = "channel";
    @SerializedName(SERIALIZED_NAME_CHANNEL)
    protected String channel;

    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_OPERATOR = "operator";
    @SerializedName(SERIALIZED_NAME_OPERATOR)
    private String operator;

    public static final String SERIALIZED_NAME_IP_ADDRESS = "ipAddress";
    @SerializedName(SERIALIZED_NAME_IP_ADDRESS)
    private IpAddress ipAddress;

    /**
     * Boolean rather than boolean, so it has three states: true, false, and null when the request
     * leaves it out.
     */
    public static final String SERIALIZED_NAME_AUTO_CAPTURE = "autoCapture";
    @SerializedName(SERIALIZED_NAME_AUTO_CAPTURE)
    private Boolean autoCapture;

    /**
     * Also a Boolean with a null state; equals treats null and false as different values.
     */
    public static final String SERIALIZED_NAME_PROCESS_AS_SALE = "processAsSale";
    @SerializedName(SERIALIZED_NAME_PROCESS_AS_SALE)
    private Boolean processAsSale;

    public static final String SERIALIZED_NAME_ORDER = "order";
    @SerializedName(SERIALIZED_NAME_ORDER)
    private Order order;

    public static final String SERIALIZED_NAME_CREDENTIAL_ON_FILE = "credentialOnFile";
    @SerializedName(SERIALIZED_NAME_CREDENTIAL_ON_FILE)
    private CredentialOnFile credentialOnFile;

    public static final String SERIALIZED_NAME_CUSTOMER = "customer";
    @SerializedName(SERIALIZED_NAME_CUSTOMER)
    private Customer customer;

    /**
     * Unlike the Set in Payment, this is a List: it keeps duplicates, and its order takes part in
     * equality.
     */
    public static final String SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS = "additionalDataFields";
    @SerializedName(SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS)
    private List<CustomField> additionalDataFields = null;

    /**
     * Typed as the Payload base class, so any Payload subclass can be stored here, carrying its
     * own payloadType with it.
     */
    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private Payload customerAccount;

    public static final String SERIALIZED_NAME_OFFLINE_PROCESSING = "offlineProcessing";
    @SerializedName(SERIALIZED_NAME_OFFLINE_PROCESSING)
    private OfflineProcessing offlineProcessing;


    /**
     * getClass() yields the runtime class, so a plain instance gets "PaymentRequest" and a
     * MotoPaymentRequest gets "MotoPaymentRequest" before its own constructor body runs.
     */
    public PaymentRequest() {
        this.channel = this.getClass().getSimpleName();
    }

    /**
     * Any string is accepted, so channel can be made to differ from the class name; equals
     * compares the stored string, not the class.
     */
    public PaymentRequest channel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The channel of the payment: POS, WEB or MOTO.
     *
     * @return channel
     **/
    @ApiModelProperty(required = true, value = "The channel of the payment: POS, WEB or MOTO.")
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * These chaining setters return PaymentRequest, so new MotoPaymentRequest().terminal("T1") has
     * the static type PaymentRequest even though the object is still a MotoPaymentRequest.
     */
    public PaymentRequest terminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    /**
     * The terminal number.
     *
     * @return terminal
     **/
    @ApiModelProperty(required = true, value = "The terminal number.")
    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public PaymentRequest operator(String operator) {
        this.operator = operator;
        return this;
    }

    /**
     * The operator who takes the payment.
     *
     * @return operator
     **/
    @Nullable
    @ApiModelProperty(value = "The operator who takes the payment.")
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public PaymentRequest ipAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    /**
     * Get ipAddress
     *
     * @return ipAddress
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public IpAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Passing null leaves the flag unset; unboxing what getAutoCapture then returns into a boolean
     * throws NullPointerException.
     */
    public PaymentRequest autoCapture(Boolean autoCapture) {
        this.autoCapture = autoCapture;
        return this;
    }

    /**
     * Whether the payment is captured at once or waits for a capture.
     *
     * @return autoCapture
     **/
    @Nullable
    @ApiModelProperty(value = "Whether the payment is captured at once or waits for a capture.")
    public Boolean getAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(Boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    /**
     * processAsSale and autoCapture are stored independently; nothing in this class relates one to
     * the other.
     */
    public PaymentRequest processAsSale(Boolean processAsSale) {
        this.processAsSale = processAsSale;
        return this;
    }

    /**
     * Whether the payment is a sale rather than a pre-authorization.
     *
     * @return processAsSale
     **/
    @Nullable
    @ApiModelProperty(value = "Whether the payment is a sale rather than a pre-authorization.")
    public Boolean getProcessAsSale() {
        return processAsSale;
    }

    public void setProcessAsSale(Boolean processAsSale) {
        this.processAsSale = processAsSale;
    }

    /**
     * The required order is not checked here; null is stored like any other value.
     */
    public PaymentRequest order(Order order) {
        this.order = order;
        return this;
    }

    /**
     * Get order
     *
     * @return order
     **/
    @ApiModelProperty(required = true, value = "")
    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public PaymentRequest credentialOnFile(CredentialOnFile credentialOnFile) {
        this.credentialOnFile = credentialOnFile;
        return this;
    }

    /**
     * Get credentialOnFile
     *
     * @return credentialOnFile
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public CredentialOnFile getCredentialOnFile() {
        return credentialOnFile;
    }

    public void setCredentialOnFile(CredentialOnFile credentialOnFile) {
        this.credentialOnFile = credentialOnFile;
    }

    public PaymentRequest customer(Customer customer) {
        this.customer = customer;
        return this;
    }

    /**
     * Get customer
     *
     * @return customer
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Stores the given list itself, so later addAdditionalDataFieldsItem calls append to the
     * caller's list, and throw if that list is unmodifiable.
     */
    public PaymentRequest additionalDataFields(List<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
        return this;
    }

    /**
     * Creates an ArrayList only while the field is null, then appends; adding the same field twice
     * leaves two entries, in call order.
     */
    public PaymentRequest addAdditionalDataFieldsItem(CustomField additionalDataFieldsItem) {
        if (this.additionalDataFields == null) {
            this.additionalDataFields = new ArrayList<>();
        }
        this.additionalDataFields.add(additionalDataFieldsItem);
        return this;
    }

    /**
     * Custom fields of the terminal.
     *
     * @return additionalDataFields
     **/
    @Nullable
    @ApiModelProperty(value = "Custom fields of the terminal.")
    public List<CustomField> getAdditionalDataFields() {
        // Returns the live list, not a copy.
        return additionalDataFields;
    }

    public void setAdditionalDataFields(List<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
    }

    public PaymentRequest customerAccount(Payload customerAccount) {
        this.customerAccount = customerAccount;
        return this;
    }

    /**
     * Get customerAccount
     *
     * @return customerAccount
     **/
    @ApiModelProperty(required = true, value = "")
    public Payload getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(Payload customerAccount) {
        this.customerAccount = customerAccount;
    }

    public PaymentRequest offlineProcessing(OfflineProcessing offlineProcessing) {
        this.offlineProcessing = offlineProcessing;
        return this;
    }

    /**
     * Get offlineProcessing
     *
     * @return offlineProcessing
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public OfflineProcessing getOfflineProcessing() {
        return offlineProcessing;
    }

    public void setOfflineProcessing(OfflineProcessing offlineProcessing) {
        this.offlineProcessing = offlineProcessing;
    }


    /**
     * getClass() equality means a MotoPaymentRequest never equals a PaymentRequest even with
     * identical field values. After that check, all twelve fields are compared with
     * Objects.equals, so lists must match in order and null never matches a non-null value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PaymentRequest paymentRequest = (PaymentRequest) o;
        return Objects.equals(this.channel, paymentRequest.channel) &&
                Objects.equals(this.terminal, paymentRequest.terminal) &&
                Objects.equals(this.operator, paymentRequest.operator) &&
                Objects.equals(this.ipAddress, paymentRequest.ipAddress) &&
                Objects.equals(this.autoCapture, paymentRequest.autoCapture) &&
                Objects.equals(this.processAsSale, paymentRequest.processAsSale) &&
                Objects.equals(this.order, paymentRequest.order) &&
                Objects.equals(this.credentialOnFile, paymentRequest.credentialOnFile) &&
                Objects.equals(this.customer, paymentRequest.customer) &&
                Objects.equals(this.additionalDataFields, paymentRequest.additionalDataFields) &&
                Objects.equals(this.customerAccount, paymentRequest.customerAccount) &&
                Objects.equals(this.offlineProcessing, paymentRequest.offlineProcessing);
    }

    /**
     * Built from the same twelve fields in the same order as equals, so equal requests hash alike;
     * MotoPaymentRequest then wraps this value once more.
     */
    @Override
    public int hashCode() {
        return Objects.hash(channel, terminal, operator, ipAddress, autoCapture, processAsSale, order, credentialOnFile, customer, additionalDataFields, customerAccount, offlineProcessing);
    }

    /**
     * Lists each field on its own line. The header here is the literal "class PaymentRequest {"
     * whatever the runtime class, and MotoPaymentRequest embeds this block inside its own.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PaymentRequest {\n");
        sb.append("    channel: ").append(toIndentedString(channel)).append("\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    operator: ").append(toIndentedString(operator)).append("\n");
        sb.append("    ipAddress: ").append(toIndentedString(ipAddress)).append("\n");
        sb.append("    autoCapture: ").append(toIndentedString(autoCapture)).append("\n");
        sb.append("    processAsSale: ").append(toIndentedString(processAsSale)).append("\n");
        sb.append("    order: ").append(toIndentedString(order)).append("\n");
        sb.append("    credentialOnFile: ").append(toIndentedString(credentialOnFile)).append("\n");
        sb.append("    customer: ").append(toIndentedString(customer)).append("\n");
        // A list prints as [a, b], and any newlines inside its elements' text are indented by
        // toIndentedString like the other fields.
        sb.append("    additionalDataFields: ").append(toIndentedString(additionalDataFields)).append("\n");
        sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
        sb.append("    offlineProcessing: ").append(toIndentedString(offlineProcessing)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null fields print as "null"; otherwise every newline in o's text is followed by four
        // spaces, so "x\ny" becomes "x\n    y".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
