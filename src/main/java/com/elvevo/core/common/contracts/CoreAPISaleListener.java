package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreLoyaltyCardData;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.common.enums.RequestPinType;

import java.util.HashMap;

/**
 * This interface defines methods that are called from the CorePay library during online sale transactions
 */
public interface CoreAPISaleListener extends CoreAPIErrorListener {

    /**
     * The method sends a request for the CVV2 number from the mPOS terminal
     */
    void onRequestCVV();

    /**
     * The method sends a request for the Expiry date associated with the card
     */
    void onRequestExpiryDate();

    /**
     * Requests PIN verification of the card owner when performing Debit SALE operations
     * @param requestPinType
     */
    void onRequestPin(RequestPinType requestPinType);

    /**
     * This callback method if executed in the response for the sendSale request when there is swipe or chip conversationType
     * @param result {@link CoreSaleResponse} data container object that contains information about the related to the executed transaction.
     */
    void onSaleResponse(CoreSaleResponse result);

    /**
     * This callback method is executed in the response for the balance inquiry request
     * @param transactionResponse {@link CoreResponse} data container object that contains information about the related to the sale transaction.
     */
    void onBalanceInquiryRetrieved(CoreResponse transactionResponse);

    /**
     * This callback method is executed in the response for the sendSale request
     * @param coreSale
     */
    void onOfflineSaleRequest(CoreSale coreSale);

    /**
     * This callback method is executed in the response for the sendSale request when a signature is required
     * @param onSignatureRequired {@link com.elvevo.core.CoreSignature} data container object that contains information about the related to the signature request.
     */
    void onSignatureRequired(CoreSignature onSignatureRequired);

    /**
     * This callback method is executed in the response for the sendSale request and used to send the Loyalty Card Data
     * @param loyaltyCardData
     */
    void onLoyaltyCardDataRetrieved(CoreLoyaltyCardData loyaltyCardData);

    /**
     * This callback method is executed in the response for the sendSale request and used to send the GiftCard Data
     * @param giftCardData
     * @param coreSale
     */
    void onGiftCardDataReturned(HashMap<String,String> giftCardData,CoreSale coreSale);

    /**
     * Requests the amount to be set for the given sale
     * @param sale
     */
    void onRequestSetAmount(CoreSale sale);


}
