package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Represents a terminal.
 */
public class Terminal {
    /**
     * paymentProcessor and terminalNumber are marked required only in the API annotations. Nothing
     * here checks them, so either stays null until it is set.
     */
    public static final String SERIALIZED_NAME_PAYMENT_PROCESSOR = "paymentProcessor";
    @SerializedName(SERIALIZED_NAME_PAYMENT_PROCESSOR)
    private String paymentProcessor;

    public static final String SERIALIZED_NAME_TERMINAL_NUMBER = "terminalNumber";
    @SerializedName(SERIALIZED_NAME_TERMINAL_NUMBER)
    private String terminalNumber;

    public static final String SERIALIZED_NAME_MERCHANT_DETAILS = "merchantDetails";
    @SerializedName(SERIALIZED_NAME_MERCHANT_DETAILS)
    private MerchantDetails merchantDetails;

    public static final String SERIALIZED_NAME_BANK_SETTINGS = "bankSettings";
    @SerializedName(SERIALIZED_NAME_BANK_SETTINGS)
    private TerminalBankSettings bankSettings;

    public static final String SERIALIZED_NAME_TERMINAL_LOCATION = "terminalLocation";
    @SerializedName(SERIALIZED_NAME_TERMINAL_LOCATION)
    private TerminalLocationDetails terminalLocation;

    public static final String SERIALIZED_NAME_TERMINAL_FEATURES = "terminalFeatures";
    @SerializedName(SERIALIZED_NAME_TERMINAL_FEATURES)
    private TerminalFeatures terminalFeatures;

    public static final String SERIALIZED_NAME_FRAUD_DETECTION = "fraudDetection";
    @SerializedName(SERIALIZED_NAME_FRAUD_DETECTION)
    private TerminalFraudDetection fraudDetection;

    public static final String SERIALIZED_NAME_PROCESSING_RULES = "processingRules";
    /**
     * Collections start as null rather than empty, so an absent field can be told apart from an
     * empty one. Gson skips null fields by default but writes an empty list as [].
     */
    @SerializedName(SERIALIZED_NAME_PROCESSING_RULES)
    private List<ProcessingRule> processingRules = null;

    public static final String SERIALIZED_NAME_TERMINAL_TIPS = "terminalTips";
    @SerializedName(SERIALIZED_NAME_TERMINAL_TIPS)
    private List<TerminalTip> terminalTips = null;

    public static final String SERIALIZED_NAME_TERMINAL_TAXES = "terminalTaxes";
    @SerializedName(SERIALIZED_NAME_TERMINAL_TAXES)
    private List<TerminalTax> terminalTaxes = null;

    public static final String SERIALIZED_NAME_TERMINAL_CUSTOM_FIELDS = "terminalCustomFields";
    @SerializedName(SERIALIZED_NAME_TERMINAL_CUSTOM_FIELDS)
    private List<TerminalCustomField> terminalCustomFields = null;

    public static final String SERIALIZED_NAME_SUPPORTED_CARDS = "supportedCards";
    /**
     * Because this is a set, a card brand added twice is kept once. With a set passed in through
     * the setter, order and duplicate handling follow that set's own type.
     */
    @SerializedName(SERIALIZED_NAME_SUPPORTED_CARDS)
    private Set<String> supportedCards = null;

    public static final String SERIALIZED_NAME_SUPPORTED_DEVICE_TYPES = "supportedDeviceTypes";
    @SerializedName(SERIALIZED_NAME_SUPPORTED_DEVICE_TYPES)
    private List<String> supportedDeviceTypes = null;

    public static final String SERIALIZED_NAME_VOLUME_LIMITS = "volumeLimits";
    @SerializedName(SERIALIZED_NAME_VOLUME_LIMITS)
    private TerminalVolumeLimits volumeLimits;

    public static final String SERIALIZED_NAME_LINKS = "links";
    /**
     * Whether two links count as duplicates depends on HypermediaLink's equals and hashCode.
     */
    @SerializedName(SERIALIZED_NAME_LINKS)
    private Set<HypermediaLink> links = null;

    /**
     * The financial entity that will process and authorize the operations performed by the terminal.
     *
     * @param paymentProcessor
     * @return this instance
     */
    public Terminal paymentProcessor(String paymentProcessor) {
        // Fluent setters return this so calls can chain, e.g. new
        // Terminal().terminalNumber("1").paymentProcessor("p"). None of them validate input.
        this.paymentProcessor = paymentProcessor;
        return this;
    }

    /**
     * The financial entity that will process and authorize the operations performed by the terminal.
     *
     * @return paymentProcessor
     */
    @ApiModelProperty(required = true, value = "The financial entity that will process and authorize the operations performed by the terminal.")
    public String getPaymentProcessor() {
        return paymentProcessor;
    }

    /**
     * The financial entity that will process and authorize the operations performed by the terminal.
     *
     * @param paymentProcessor
     */
    public void setPaymentProcessor(String paymentProcessor) {
        this.paymentProcessor = paymentProcessor;
    }

    /**
     * Unique number assigned by the gateway.
     *
     * @param terminalNumber
     * @return this instance
     */
    public Terminal terminalNumber(String terminalNumber) {
        this.terminalNumber = terminalNumber;
        return this;
    }

    /**
     * Unique number assigned by the gateway.
     *
     * @return terminalNumber
     */
    @ApiModelProperty(required = true, value = "Unique number assigned by the gateway.")
    public String getTerminalNumber() {
        return terminalNumber;
    }

    /**
     * Unique number assigned by the gateway.
     *
     * @param terminalNumber
     */
    public void setTerminalNumber(String terminalNumber) {
        this.terminalNumber = terminalNumber;
    }

    /**
     * Set merchantDetails
     *
     * @param merchantDetails
     * @return this instance
     */
    public Terminal merchantDetails(MerchantDetails merchantDetails) {
        // Nested objects are also held by reference, so changes to the MerchantDetails after this
        // call show up here and in equals and hashCode.
        this.merchantDetails = merchantDetails;
        return this;
    }

    /**
     * Get merchantDetails
     *
     * @return merchantDetails
     */
    @ApiModelProperty("")
    @Nullable
    public MerchantDetails getMerchantDetails() {
        return merchantDetails;
    }

    /**
     * Set merchantDetails
     *
     * @param merchantDetails
     */
    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    /**
     * Set bankSettings
     *
     * @param bankSettings
     * @return this instance
     */
    public Terminal bankSettings(TerminalBankSettings bankSettings) {
        this.bankSettings = bankSettings;
        return this;
    }

    /**
     * Get bankSettings
     *
     * @return bankSettings
     */
    @ApiModelProperty("")
    @Nullable
    public TerminalBankSettings getBankSettings() {
        return bankSettings;
    }

    /**
     * Set bankSettings
     *
     * @param bankSettings
     */
    public void setBankSettings(TerminalBankSettings bankSettings) {
        this.bankSettings = bankSettings;
    }

    /**
     * Set terminalLocation
     *
     * @param terminalLocation
     * @return this instance
     */
    public Terminal terminalLocation(TerminalLocationDetails terminalLocation) {
        this.terminalLocation = terminalLocation;
        return this;
    }

    /**
     * Get terminalLocation
     *
     * @return terminalLocation
     */
    @ApiModelProperty("")
    @Nullable
    public TerminalLocationDetails getTerminalLocation() {
        return terminalLocation;
    }

    /**
     * Set terminalLocation
     *
     * @param terminalLocation
     */
    public void setTerminalLocation(TerminalLocationDetails terminalLocation) {
        this.terminalLocation = terminalLocation;
    }

    /**
     * Set terminalFeatures
     *
     * @param terminalFeatures
     * @return this instance
     */
    public Terminal terminalFeatures(TerminalFeatures terminalFeatures) {
        this.terminalFeatures = terminalFeatures;
        return this;
    }

    /**
     * Get terminalFeatures
     *
     * @return terminalFeatures
     */
    @ApiModelProperty("")
    @Nullable
    public TerminalFeatures getTerminalFeatures() {
        return terminalFeatures;
    }

    /**
     * Set terminalFeatures
     *
     * @param terminalFeatures
     */
    public void setTerminalFeatures(TerminalFeatures terminalFeatures) {
        this.terminalFeatures = terminalFeatures;
    }

    /**
     * Set fraudDetection
     *
     * @param fraudDetection
     * @return this instance
     */
    public Terminal fraudDetection(TerminalFraudDetection fraudDetection) {
        this.fraudDetection = fraudDetection;
        return this;
    }

    /**
     * Get fraudDetection
     *
     * @return fraudDetection
     */
    @ApiModelProperty("")
    @Nullable
    public TerminalFraudDetection getFraudDetection() {
        return fraudDetection;
    }

    /**
     * Set fraudDetection
     *
     * @param fraudDetection
     */
    public void setFraudDetection(TerminalFraudDetection fraudDetection) {
        this.fraudDetection = fraudDetection;
    }

    /**
     * The list of rules that allows for changing the way transactions are processed by this terminal. Each rule has its own conditions which leads to a certain action when all of them are met.<br />For example, processing rules can be used to route transactions to other terminals in your account.
     *
     * @param processingRules
     * @return this instance
     */
    public Terminal processingRules(List<ProcessingRule> processingRules) {
        // Stores the caller's list itself, not a copy, so later changes on either side are shared.
        // addProcessingRulesItem will then add into that list, and fails if the list is
        // unmodifiable.
        this.processingRules = processingRules;
        return this;
    }

    /**
     * Creates an ArrayList on the first add when the field is null; otherwise it appends to
     * whatever list is already held. Null items are accepted.
     */
    public Terminal addProcessingRulesItem(ProcessingRule processingRulesItem) {
        if (this.processingRules == null) {
            this.processingRules = new ArrayList<>();
        }
        this.processingRules.add(processingRulesItem);
        return this;
    }

    /**
     * The list of rules that allows for changing the way transactions are processed by this terminal. Each rule has its own conditions which leads to a certain action when all of them are met.<br />For example, processing rules can be used to route transactions to other terminals in your account.
     *
     * @return processingRules
     */
    @ApiModelProperty("The list of rules that allows for changing the way transactions are processed by this terminal. Each rule has its own conditions which leads to a certain action when all of them are met.<br />For example, processing rules can be used to route transactions to other terminals in your account.")
    @Nullable
    public List<ProcessingRule> getProcessingRules() {
        // Returns the held list, not a copy, so changes made through it alter this terminal.
        return processingRules;
    }

    /**
     * The list of rules that allows for changing the way transactions are processed by this terminal. Each rule has its own conditions which leads to a certain action when all of them are met.<br />For example, processing rules can be used to route transactions to other terminals in your account.
     *
     * @param processingRules
     */
    public void setProcessingRules(List<ProcessingRule> processingRules) {
        this.processingRules = processingRules;
    }

    /**
     * The list of terminal's pre-configured tips.
     *
     * @param terminalTips
     * @return this instance
     */
    public Terminal terminalTips(List<TerminalTip> terminalTips) {
        this.terminalTips = terminalTips;
        return this;
    }

    /**
     * Creates the tip list lazily, like addProcessingRulesItem. A list handed to terminalTips or
     * setTerminalTips is appended to in place.
     */
    public Terminal addTerminalTipsItem(TerminalTip terminalTipsItem) {
        if (this.terminalTips == null) {
            this.terminalTips = new ArrayList<>();
        }
        this.terminalTips.add(terminalTipsItem);
        return this;
    }

    /**
     * The list of terminal's pre-configured tips.
     *
     * @return terminalTips
     */
    @ApiModelProperty("The list of terminal's pre-configured tips.")
    @Nullable
    public List<TerminalTip> getTerminalTips() {
        return terminalTips;
    }

    /**
     * The list of terminal's pre-configured tips.
     *
     * @param terminalTips
     */
    public void setTerminalTips(List<TerminalTip> terminalTips) {
        this.terminalTips = terminalTips;
    }

    /**
     * The list of terminal's supported taxes.
     *
     * @param terminalTaxes
     * @return this instance
     */
    public Terminal terminalTaxes(List<TerminalTax> terminalTaxes) {
        this.terminalTaxes = terminalTaxes;
        return this;
    }

    /**
     * The first add creates an ArrayList; later adds go into the held list, including one supplied
     * by the caller.
     */
    public Terminal addTerminalTaxesItem(TerminalTax terminalTaxesItem) {
        if (this.terminalTaxes == null) {
            this.terminalTaxes = new ArrayList<>();
        }
        this.terminalTaxes.add(terminalTaxesItem);
        return this;
    }

    /**
     * The list of terminal's supported taxes.
     *
     * @return terminalTaxes
     */
    @ApiModelProperty("The list of terminal's supported taxes.")
    @Nullable
    public List<TerminalTax> getTerminalTaxes() {
        return terminalTaxes;
    }

    /**
     * The list of terminal's supported taxes.
     *
     * @param terminalTaxes
     */
    public void setTerminalTaxes(List<TerminalTax> terminalTaxes) {
        this.terminalTaxes = terminalTaxes;
    }

    /**
     * List of additional data fields that can be used when performing transactions or storing secure credentials.
     *
     * @param terminalCustomFields
     * @return this instance
     */
    public Terminal terminalCustomFields(List<TerminalCustomField> terminalCustomFields) {
        this.terminalCustomFields = terminalCustomFields;
        return this;
    }

    /**
     * Same lazy ArrayList for custom fields; the order of addition is kept.
     */
    public Terminal addTerminalCustomFieldsItem(TerminalCustomField terminalCustomFieldsItem) {
        if (this.terminalCustomFields == null) {
            this.terminalCustomFields = new ArrayList<>();
        }
        this.terminalCustomFields.add(terminalCustomFieldsItem);
        return this;
    }

    /**
     * List of additional data fields that can be used when performing transactions or storing secure credentials.
     *
     * @return terminalCustomFields
     */
    @ApiModelProperty("List of additional data fields that can be used when performing transactions or storing secure credentials.<br />For more information about custom fields, see [Special Fields and Parameters](https://docs.gateway.example/doku.php?id=developer:api_specification:special_fields_and_parameters#the_custom_fields).")
    @Nullable
    public List<TerminalCustomField> getTerminalCustomFields() {
        return terminalCustomFields;
    }

    /**
     * List of additional data fields that can be used when performing transactions or storing secure credentials.
     *
     * @param terminalCustomFields
     */
    public void setTerminalCustomFields(List<TerminalCustomField> terminalCustomFields) {
        this.terminalCustomFields = terminalCustomFields;
    }

    /**
     * List of card brands supported by the terminal.
     *
     * @param supportedCards
     * @return this instance
     */
    public Terminal supportedCards(Set<String> supportedCards) {
        // Keeps the caller's set as is, so its type decides the order; a HashSet passed here may
        // serialize cards in any order.
        this.supportedCards = supportedCards;
        return this;
    }

    /**
     * LinkedHashSet keeps cards in the order they were first added, which is also the order they
     * serialize in. Adding a brand that is already present changes nothing.
     */
    public Terminal addSupportedCardsItem(String supportedCardsItem) {
        if (this.supportedCards == null) {
            this.supportedCards = new LinkedHashSet<>();
        }
        this.supportedCards.add(supportedCardsItem);
        return this;
    }

    /**
     * List of card brands supported by the terminal.
     *
     * @return supportedCards
     */
    @ApiModelProperty("List of card brands supported by the terminal.")
    @Nullable
    public Set<String> getSupportedCards() {
        // Null until a set is assigned or a card is added, so callers must handle null rather than
        // expect an empty set.
        return supportedCards;
    }

    /**
     * List of card brands supported by the terminal.
     *
     * @param supportedCards
     */
    public void setSupportedCards(Set<String> supportedCards) {
        this.supportedCards = supportedCards;
    }

    /**
     * List of POS device types supported by the terminal.
     *
     * @param supportedDeviceTypes
     * @return this instance
     */
    public Terminal supportedDeviceTypes(List<String> supportedDeviceTypes) {
        this.supportedDeviceTypes = supportedDeviceTypes;
        return this;
    }

    /**
     * This is a list, unlike supportedCards, so the same device type can be added more than once;
     * every copy is kept and compared in equals.
     */
    public Terminal addSupportedDeviceTypesItem(String supportedDeviceTypesItem) {
        if (this.supportedDeviceTypes == null) {
            this.supportedDeviceTypes = new ArrayList<>();
        }
        this.supportedDeviceTypes.add(supportedDeviceTypesItem);
        return this;
    }

    /**
     * List of POS device types supported by the terminal.
     *
     * @return supportedDeviceTypes
     */
    @ApiModelProperty("List of POS device types supported by the terminal.")
    @Nullable
    public List<String> getSupportedDeviceTypes() {
        return supportedDeviceTypes;
    }

    /**
     * List of POS device types supported by the terminal.
     *
     * @param supportedDeviceTypes
     */
    public void setSupportedDeviceTypes(List<String> supportedDeviceTypes) {
        this.supportedDeviceTypes = supportedDeviceTypes;
    }

    /**
     * Set volumeLimits
     *
     * @param volumeLimits
     * @return this instance
     */
    public Terminal volumeLimits(TerminalVolumeLimits volumeLimits) {
        this.volumeLimits = volumeLimits;
        return this;
    }

    /**
     * Get volumeLimits
     *
     * @return volumeLimits
     */
    @ApiModelProperty("")
    @Nullable
    public TerminalVolumeLimits getVolumeLimits() {
        return volumeLimits;
    }

    /**
     * Set volumeLimits
     *
     * @param volumeLimits
     */
    public void setVolumeLimits(TerminalVolumeLimits volumeLimits) {
        this.volumeLimits = volumeLimits;
    }

    /**
     * List of hypermedia links containing the operations available for the resource.
     *
     * @param links
     * @return this instance
     */
    public Terminal links(Set<HypermediaLink> links) {
        // Like the other setters, keeps the caller's set, and addLinksItem then adds into it.
        this.links = links;
        return this;
    }

    /**
     * Same lazy creation as supportedCards: a LinkedHashSet, so links keep insertion order and
     * repeats are dropped.
     */
    public Terminal addLinksItem(HypermediaLink linksItem) {
        if (this.links == null) {
            this.links = new LinkedHashSet<>();
        }
        this.links.add(linksItem);
        return this;
    }

    /**
     * List of hypermedia links containing the operations available for the resource.
     *
     * @return links
     */
    @ApiModelProperty("List of hypermedia links containing the operations available for the resource.")
    @Nullable
    public Set<HypermediaLink> getLinks() {
        // Returns the held set, so links added through it appear on this terminal and take part in
        // equals.
        return links;
    }

    /**
     * List of hypermedia links containing the operations available for the resource.
     *
     * @param links
     */
    public void setLinks(Set<HypermediaLink> links) {
        this.links = links;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means a subclass instance never equals a plain Terminal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Terminal terminal = (Terminal) o;
        // Lists compare element by element in order, while sets ignore order. A null collection
        // never equals an empty one, so a terminal with no processingRules differs from one with
        // an empty list.
        return Objects.equals(this.paymentProcessor, terminal.paymentProcessor) &&
                Objects.equals(this.terminalNumber, terminal.terminalNumber) &&
                Objects.equals(this.merchantDetails, terminal.merchantDetails) &&
                Objects.equals(this.bankSettings, terminal.bankSettings) &&
                Objects.equals(this.terminalLocation, terminal.terminalLocation) &&
                Objects.equals(this.terminalFeatures, terminal.terminalFeatures) &&
                Objects.equals(this.fraudDetection, terminal.fraudDetection) &&
                Objects.equals(this.processingRules, terminal.processingRules) &&
                Objects.equals(this.terminalTips, terminal.terminalTips) &&
                Objects.equals(this.terminalTaxes, terminal.terminalTaxes) &&
                Objects.equals(this.terminalCustomFields, terminal.terminalCustomFields) &&
                Objects.equals(this.supportedCards, terminal.supportedCards) &&
                Objects.equals(this.supportedDeviceTypes, terminal.supportedDeviceTypes) &&
                Objects.equals(this.volumeLimits, terminal.volumeLimits) &&
                Objects.equals(this.links, terminal.links);
    }

    @Override
    public int hashCode() {
        // Covers every field that equals compares. All fields are mutable, so changing one after
        // the terminal is put in a hash set or used as a map key makes it unfindable there.
        return Objects.hash(paymentProcessor, terminalNumber, merchantDetails, bankSettings, terminalLocation, terminalFeatures, fraudDetection, processingRules, terminalTips, terminalTaxes, terminalCustomFields, supportedCards, supportedDeviceTypes, volumeLimits, links);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Terminal {\n");

        sb.append("    paymentProcessor: ").append(toIndentedString(paymentProcessor)).append("\n");
        sb.append("    terminalNumber: ").append(toIndentedString(terminalNumber)).append("\n");
        sb.append("    merchantDetails: ").append(toIndentedString(merchantDetails)).append("\n");
        sb.append("    bankSettings: ").append(toIndentedString(bankSettings)).append("\n");
        sb.append("    terminalLocation: ").append(toIndentedString(terminalLocation)).append("\n");
        sb.append("    terminalFeatures: ").append(toIndentedString(terminalFeatures)).append("\n");
        sb.append("    fraudDetection: ").append(toIndentedString(fraudDetection)).append("\n");
        // Lists print through their own toString, e.g. [a, b], and line breaks inside each element
        // are indented as well.
        sb.append("    processingRules: ").append(toIndentedString(processingRules)).append("\n");
        sb.append("    terminalTips: ").append(toIndentedString(terminalTips)).append("\n");
        sb.append("    terminalTaxes: ").append(toIndentedString(terminalTaxes)).append("\n");
        sb.append("    terminalCustomFields: ").append(toIndentedString(terminalCustomFields)).append("\n");
        sb.append("    supportedCards: ").append(toIndentedString(supportedCards)).append("\n");
        sb.append("    supportedDeviceTypes: ").append(toIndentedString(supportedDeviceTypes)).append("\n");
        sb.append("    volumeLimits: ").append(toIndentedString(volumeLimits)).append("\n");
        sb.append("    links: ").append(toIndentedString(links)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null, the same as a field set to the string "null".
        if (o == null) {
            return "null";
        }
        // Indents a nested object's lines by four spaces, so "class X {\n    a: 1\n}" becomes
        // "class X {\n        a: 1\n    }" and nests under this field.
        return o.toString().replace("\n", "\n    ");
    }
}
