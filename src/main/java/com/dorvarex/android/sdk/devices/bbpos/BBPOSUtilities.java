/*
 * Static helpers that connect the SDK's own card and transaction types to the BBPOS device
 * controller and turn values the device reports into MeaningfulMessage or MeaningfulError objects.
 * Text comes from SDKManager.getAppResources(), so the SDK's resources must be reachable before
 * any translator runs. Most translators follow the same steps: choose resource strings per enum
 * case, record the enum in src, fill an empty message with generic text, and replace "%s" in
 * detail with the enum's name. Several return a MeaningfulError for failure cases and a plain
 * MeaningfulMessage otherwise, so a caller can tell them apart with an instanceof check. The class
 * keeps no mutable state.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import android.text.TextUtils;

import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.models.TransactionType;
import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.util.ArrayList;
import java.util.EnumSet;

public class BBPOSUtilities {
	/**
	 * Thirty-six one-character strings, the letters A to Z followed by the digits 0 to 9; nothing
	 * else in this class reads the array.
	 */
	static final String[] DEVICE_NAMES = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"

	};
	
	/**
	 * Builds a CheckCardMode constant name from the chosen interfaces and resolves it with
	 * Enum.valueOf, so a null set throws from contains(). For example, {SWIPE, INSERT} gives
	 * "SWIPE_OR_INSERT_OR_", which is trimmed to "SWIPE_OR_INSERT", and {TAP} gives "TAP".
	 */
	public static BBDeviceController.CheckCardMode getCheckCardMode(EnumSet<CardInterface> interfaces) {
		String mode = "";
		// The pieces must be appended in the order SWIPE, INSERT, TAP because that is the order
		// used in the controller's combined constant names. The seven names this can produce all
		// appear as cases in the CheckCardMode translator below.
		mode += interfaces.contains(CardInterface.SWIPE) ? "SWIPE_OR_" : "";
		mode += interfaces.contains(CardInterface.INSERT) ? "INSERT_OR_" : "";
		mode += interfaces.contains(CardInterface.TAP) ? "TAP" : "";
		
		// When TAP is absent, the last piece leaves a dangling "_OR_" (four characters) that must
		// be cut off, or valueOf would throw IllegalArgumentException.
		if(mode.endsWith("_OR_")){
			mode=mode.substring(0, mode.length() - 4);
		}
		
		// An empty set yields an empty name, and valueOf("") would throw, so manual PAN entry is
		// returned instead.
		if(mode.length()==0){
			return BBDeviceController.CheckCardMode.MANUAL_PAN_ENTRY;
		}
		
		return Enum.valueOf(BBDeviceController.CheckCardMode.class, mode);
	}

	/**
	 * Returns the first candidate whose upper-cased text contains one of the listed brand words;
	 * if none matches, it returns the first candidate. For example, ["DEBIT APP", "Visa Credit"]
	 * gives "Visa Credit". An empty list throws IndexOutOfBoundsException at get(0).
	 */
	public static String autoSelectApplication(ArrayList<String> candidateList) {
		String out = candidateList.get(0);
		for (String item : candidateList) {
			// toUpperCase() uses the default locale, and the match is a substring test, so
			// "AMERICAN" also matches longer labels that contain it.
			final String upperCaseItem = item.toUpperCase();
			if (upperCaseItem.contains("MASTERCARD") || upperCaseItem.contains("VISA") || upperCaseItem.contains("DISCOVER") || upperCaseItem.contains("DINERS") || upperCaseItem.contains("AMEX") || upperCaseItem.contains("AMERICAN")) {
				out = item;
				break;
			}
		}
		return out;
	}

	/**
	 * Maps SALE, REFUND, VOID and REVERSEAUTH one-to-one. Any other TransactionType falls out of
	 * the switch and becomes PAYMENT, and a null argument throws NullPointerException at the
	 * switch.
	 */
	public static BBDeviceController.TransactionType translateTransTypeToBBPOSTransactionType(TransactionType transType) {
		switch (transType) {
			case SALE:
				return BBDeviceController.TransactionType.PAYMENT;
			case REFUND:
				return BBDeviceController.TransactionType.REFUND;
			case VOID:
				return BBDeviceController.TransactionType.VOID;
			case REVERSEAUTH:
				return BBDeviceController.TransactionType.REVERSAL;
		}
		return BBDeviceController.TransactionType.PAYMENT;
	}

	/**
	 * Gives the same mapping as translateTransTypeToBBPOSTransactionType, with every unlisted type
	 * again becoming PAYMENT, so a change to one should be made to both.
	 */
	public static BBDeviceController.TransactionType translateTransactionTypeToBBPOSTransactionType(TransactionType transType) {
		switch (transType) {
			case SALE:
				return BBDeviceController.TransactionType.PAYMENT;
			case REFUND:
				return BBDeviceController.TransactionType.REFUND;
			case VOID:
				return BBDeviceController.TransactionType.VOID;
			case REVERSEAUTH:
				return BBDeviceController.TransactionType.REVERSAL;
		}
		return BBDeviceController.TransactionType.PAYMENT;
	}

	/**
	 * Only INTERRUPTED and PHONE_NOT_SUPPORTED get specific text; every other value keeps the
	 * empty fields of a new MeaningfulError and gets the generic message and detail below.
	 */
	public static MeaningfulError translateBBPOSMessageToFriendlyMessage(BBDeviceController.AudioAutoConfigError bbCode) {

		MeaningfulError err = new MeaningfulError();
		err.src = bbCode;
		switch (bbCode) {
			case INTERRUPTED:
				err.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INTERRUPTED);
				err.detail = SDKManager.getAppResources().getString(R.string.coreDeviceError_INTERRUPTED_detail);
				break;
			case PHONE_NOT_SUPPORTED:
				err.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_ERROR_DEVICE_NOT_SUPPORTED);
				err.detail = SDKManager.getAppResources().getString(R.string.coreDeviceError_ERROR_DEVICE_NOT_SUPPORTED_detail);
				break;
		}

		// TextUtils.isEmpty treats null and "" alike, so this covers both unset fields and
		// resource strings that are blank.
		if (TextUtils.isEmpty(err.message)) {
			err.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_genericResponse);
		}
		if (TextUtils.isEmpty(err.detail)) {
			err.detail = SDKManager.getAppResources().getString(R.string.coreDeviceError_genericResponseDetail);
		}
		// detail is non-null here because of the fallback just above. Every literal "%s" becomes
		// the enum name; for example, a detail of "Code %s" with INTERRUPTED becomes "Code
		// INTERRUPTED".
		err.detail = err.detail.replace("%s", "" + bbCode);

		return err;
	}

	/**
	 * APPROVED, CANCELED and DECLINED produce a plain MeaningfulMessage; every other listed result
	 * produces a MeaningfulError, which can be stored here because it is a subtype. DEVICE_ERROR,
	 * DECLINED and TERMINATED set only the message, so their detail is whatever the no-argument
	 * constructor leaves.
	 */
	public static MeaningfulMessage translateBBPOSMessageToFriendlyMessage(BBDeviceController.TransactionResult transactionResult) {

		MeaningfulMessage msg;
		switch (transactionResult) {
			case APPROVED:
				msg = new MeaningfulMessage();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_APPROVED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_APPROVED_detail);
				break;
			case APPLICATION_BLOCKED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_APPLICATION_BLOCKED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_APPLICATION_BLOCKED_detail);
				break;
			case CARD_BLOCKED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CARD_BLOCKED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CARD_BLOCKED_detail);
				break;
			case CANCELED:
				msg = new MeaningfulMessage();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CANCELED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CANCELED_detail);
				break;
			case CANCELED_OR_TIMEOUT:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CANCELED_OR_TIMEOUT);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CANCELED_OR_TIMEOUT_detail);
				break;
			case DEVICE_ERROR:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_DEVICE_ERROR);
				break;
			case DECLINED:
				msg = new MeaningfulMessage();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_DECLINED);
				break;
			case TERMINATED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_TERMINATED);
				break;
			case NO_EMV_APPS:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_NO_EMV_APPS);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_NO_EMV_APPS_detail);
				break;
			case CARD_NOT_SUPPORTED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CARD_NOT_SUPPORTED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CARD_NOT_SUPPORTED_detail);
				break;
			case MISSING_MANDATORY_DATA:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_MISSING_MANDATORY_DATA);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_MISSING_MANDATORY_DATA_detail);
				break;
			case CARD_SCHEME_NOT_MATCHED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CARD_SCHEME_NOT_MATCHED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CARD_SCHEME_NOT_MATCHED_detail);
				break;
			case INVALID_ICC_DATA:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_INVALID_ICC_DATA);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_INVALID_ICC_DATA_detail);
				break;
			case ICC_CARD_REMOVED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_ICC_CARD_REMOVED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_ICC_CARD_REMOVED_detail);
				break;
			case SELECT_APP_FAIL:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_SELECT_APP_FAIL);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_SELECT_APP_FAIL_detail);
				break;
			case CAPK_FAIL:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CAPK_FAIL);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CAPK_FAIL_detail);
				break;
			case NOT_ICC:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_NOT_ICC);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_NOT_ICC_detail);
				break;
			case TIMEOUT:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_TIMEOUT);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_TIMEOUT_detail);
				break;
			case CONDITION_NOT_SATISFIED:
				msg = new MeaningfulError();
				msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CONDITION_NOT_SATISFIED);
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_CONDITION_NOT_SATISFIED_detail);
				break;
			// Unlisted results are built with the single-string constructor, and detail is set to
			// "" so the substitution below works on a non-null value.
			default:
				msg = new MeaningfulError("No default found");
				msg.detail = "";
				break;
		}

		// src is set after the switch because every branch creates a new object, and only this
		// assignment links the result to the device value.
		msg.src = transactionResult;
		if (TextUtils.isEmpty(msg.message)){
			msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_genericResponse);
		}
		// Unlike the error-only translators, detail may still be null here (cases that set only
		// the message), so substitution is guarded instead of filling in a generic detail.
		if (msg.detail != null){
			msg.detail = msg.detail.replace("%s", "" + transactionResult);
		}
		return msg;
	}

	/**
	 * The switch has no cases, so every Error value takes the generic message and detail, and its
	 * name is substituted for "%s". A null argument throws at the switch.
	 */
	public static MeaningfulError translateBBPOSMessageToFriendlyMessage(BBDeviceController.Error error) {
		MeaningfulError err = new MeaningfulError();
		err.src = error;
		switch (error) {
		}
		if (TextUtils.isEmpty(err.message)) {
			err.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_genericResponse);
		}
		if (TextUtils.isEmpty(err.detail)) {
			err.detail = SDKManager.getAppResources().getString(R.string.coreDeviceError_genericResponseDetail);
		}
		err.detail = err.detail.replace("%s", "" + error);
		return err;
	}

	/**
	 * Sets only the message for each mode; detail is left as the constructor sets it. The result
	 * is never a MeaningfulError, so callers get prompt text and not a failure.
	 */
	public static MeaningfulMessage translateBBPOSMessageToFriendlyMessage(BBDeviceController.CheckCardMode mode) {
		MeaningfulMessage msg = new MeaningfulMessage(mode);
		switch (mode) {
			case SWIPE:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_SWIPE);
				break;
			case TAP:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_TAP);
				break;
			case INSERT:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_CARD);
				break;
			case MANUAL_PAN_ENTRY:
				msg.message = SDKManager.getAppResources().getString(R.string.EnterManually);
				break;
			case SWIPE_OR_TAP:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_SWIPE_OR_TAP);
				break;
			case SWIPE_OR_INSERT:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_SWIPE_CARD);
				break;
			case INSERT_OR_TAP:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_TAP_CARD);
				break;
			case SWIPE_OR_INSERT_OR_TAP:
				msg.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_SWIPE_OR_TAP_CARD);
				break;
			case QR_CODE:
				msg.message = SDKManager.getAppResources().getString(R.string.QRCode);
				break;
			// The default replaces the object built from mode with one built from a string, which
			// is why src is assigned again after the switch.
			default:
				msg = new MeaningfulMessage("No default found");
				break;


		}
		msg.src = mode;
		// The fallback reuses the transaction-result generic string, not the device-error one, so
		// the two families of messages share one generic text.
		if (TextUtils.isEmpty(msg.message)){
			msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_genericResponse);
		}
		if (msg.detail != null){
			msg.detail = msg.detail.replace("%s", "" + mode);
		}
		return msg;
	}

	/**
	 * The two-argument constructor seeds the object from the enum and its name; most cases only
	 * add a localized detail. TIMEOUT, NOT_ACCEPTED, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD,
	 * INCORRECT_PIN, TRANSACTION_TERMINATED and APPLICATION_EXPIRED instead return a
	 * MeaningfulError.
	 */
	public static MeaningfulMessage translateBBPOSMessageToFriendlyMessage(BBDeviceController.DisplayText text) {
		MeaningfulMessage msg = new MeaningfulMessage(text, text.toString());
		switch (text) {
			case LAST_PIN_TRY:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_LAST_PIN_TRY);
				break;
			case TRY_AGAIN:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_TRY_AGAIN);
				break;
			case APPROVED:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_APPROVED);
				break;
			case DECLINED:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_DECLINED);
				break;
			case CALL_YOUR_BANK:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_CALL_YOUR_BANK);
				break;
			case USE_MAG_STRIPE:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_USE_MAG_STRIPE);
				break;
			case TIMEOUT:
				// A fresh MeaningfulError does not carry the object passed to the constructor
				// above. The src assignment after the switch puts the display text back on these
				// replaced objects.
				msg = new MeaningfulError();
				// The replacement error starts empty, so the enum name is written to message
				// directly; otherwise the generic text would take its place below.
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_TIMEOUT);
				break;
			case INSERT_CARD:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_INSERT_CARD);
				break;
			case NOT_ACCEPTED:
				msg = new MeaningfulError();
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_NOT_ACCEPTED);
				break;
			case PIN_OK:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_PIN_OK);
				break;
			case PIN_TRY_LIMIT_EXCEEDED:
				msg = new MeaningfulError();
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_PIN_TRY_LIMIT_EXCEEDED);
				break;
			case NOT_ICC_CARD:
				msg = new MeaningfulError();
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_NOT_ICC_CARD);
				break;
			case CARD_INSERTED:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_CARD_INSERTED);
				break;
			case INCORRECT_PIN:
				msg = new MeaningfulError();
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_INCORRECT_PIN);
				break;
			case REFER_TO_YOUR_PAYMENT_DEVICE:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_REFER_TO_YOUR_PAYMENT_DEVICE);
				break;
			case REMOVE_CARD:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_REMOVE_CARD);
				break;
			case TRANSACTION_TERMINATED:
				msg = new MeaningfulError();
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_TRANSACTION_TERMINATED);
				break;
			case PLEASE_WAIT:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_PLEASE_WAIT);
				break;
			case PROCESSING:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_PROCESSING);
				break;
			case ENTER_AMOUNT:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_ENTER_AMOUNT);
				break;
			case CARD_REMOVED:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_CARD_REMOVED);
				break;
			case ENTER_PIN:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_ENTER_PIN);
				break;
			case PRESENT_CARD:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_PRESENT_CARD);
				break;
			case NO_EMV_APPS:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_NO_EMV_APPS);
				break;
			case SELECT_ACCOUNT:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_SELECT_ACCOUNT);
				break;
			case APPROVED_PLEASE_SIGN:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_APPROVED_PLEASE_SIGN);
				break;
			case PRESENT_CARD_AGAIN:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_PRESENT_CARD_AGAIN);
				break;
			case AUTHORISING:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_AUTHORISING);
				break;
			case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
				break;
			case MULTIPLE_CARDS_DETECTED:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_MULTIPLE_CARDS_DETECTED);
				break;
			case INSERT_OR_SWIPE_CARD:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_INSERT_OR_SWIPE_CARD);
				break;
			case SHOW_THANK_YOU:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_SHOW_THANK_YOU);
				break;
			case FINAL_CONFIRM:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_FINAL_CONFIRM);
				break;
			case APPLICATION_EXPIRED:
				msg = new MeaningfulError();
				msg.message = text.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposDisplayTextResult_APPLICATION_EXPIRED);
				break;
			// Display texts not listed here come back as a plain message built from a string, with
			// src restored below and the generic message used if that string leaves message empty.
			default:
				msg = new MeaningfulMessage("No default found");
				break;
		}

		msg.src = text;
		if (TextUtils.isEmpty(msg.message)){
			msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_genericResponse);
		}
		// Most branches set detail from resources, so any "%s" in those strings is filled with the
		// display text's name, such as "ENTER_PIN".
		if (msg.detail != null){
			msg.detail = msg.detail.replace("%s", "" + text);
		}
		return msg;
	}

	/**
	 * CANCEL, ENTERED and BYPASS stay informational messages seeded with the result's name;
	 * WRONG_PIN_LENGTH, INCORRECT_PIN and TIMEOUT become MeaningfulError objects that set their
	 * message to that name themselves.
	 */
	public static MeaningfulMessage translateBBPOSMessageToFriendlyMessage(BBDeviceController.PinEntryResult result) {
		MeaningfulMessage msg = new MeaningfulMessage(result, result.toString());
		switch (result) {
			case CANCEL:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposPinEntryResult_CANCEL);
				break;
			case ENTERED:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposPinEntryResult_ENTERED);
				break;
			case BYPASS:
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposPinEntryResult_BYPASS);
				break;
			case WRONG_PIN_LENGTH:
				msg = new MeaningfulError();
				msg.message = result.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposPinEntryResult_WRONG_PIN_LENGTH);
				break;
			case INCORRECT_PIN:
				msg = new MeaningfulError();
				msg.message = result.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposPinEntryResult_INCORRECT_PIN);
				break;
			case TIMEOUT:
				msg = new MeaningfulError();
				msg.message = result.toString();
				msg.detail = SDKManager.getAppResources().getString(R.string.bbposPinEntryResult_TIMEOUT);
				break;
			default:
				msg = new MeaningfulMessage("No default found");
				break;
		}
		// As in the other translators, src is set last so it survives every branch that replaced
		// the object.
		msg.src = result;
		if (TextUtils.isEmpty(msg.message)){
			msg.message = SDKManager.getAppResources().getString(R.string.bbposTransactionResult_genericResponse);
		}
		if (msg.detail != null){
			msg.detail = msg.detail.replace("%s", "" + result);
		}
		return msg;
	}

	/**
	 * Wraps any caller-supplied source object with the fixed "reversed" resource text; there is no
	 * per-value switch and no "%s" substitution.
	 */
	public static MeaningfulError translateSaleReversedError(Object src) {
		return new MeaningfulError(src, SDKManager.getAppResources().getString(R.string.bbposTransactionResult_REVERSED));
	}

	/**
	 * Same pattern as translateSaleReversedError, with the reversal-failed text.
	 */
	public static MeaningfulError translateReversalFailureError(Object src) {
		return new MeaningfulError(src, SDKManager.getAppResources().getString(R.string.bbposTransactionResult_REVERSED_FAILED));
	}

	/**
	 * Always returns a MeaningfulError whose message is the status name; the switch has only a
	 * default, so no status gets localized text and detail is left as the constructor sets it.
	 */
	public static MeaningfulError translateBatteryStatusToError(BBDeviceController.BatteryStatus status) {
		MeaningfulError err = new MeaningfulError();
		err.src = status;
		err.message = status.toString();
		switch (status) {
			default:
				break;
		}
		return err;
	}

	/**
	 * message gets a fixed English label and detail a localized string; FAILED and
	 * DEVICE_COMM_ERROR share the "Device Error" label and differ only in detail. An OTAResult not
	 * listed keeps the fields a new MeaningfulError starts with.
	 */
	public static MeaningfulError translateOTAUpdateResultToError(BBDeviceOTAController.OTAResult result, String details) {
		MeaningfulError error = new MeaningfulError();
		error.src = result;
		switch (result) {
			case NO_UPDATE_REQUIRED:
				error.message = "No Update Required";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_NO_UPDATE_REQUIRED);
				break;
			case DEVICE_COMM_ERROR:
				error.message = "Device Error";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_DEVICE_COMM_ERROR);
				break;
			case BATTERY_LOW_ERROR:
				error.message = "Battery Low";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_BATTERY_LOW_ERROR);

				break;
			case SERVER_COMM_ERROR:
				error.message = "Server Error";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_SERVER_COMM_ERROR);
				break;
			case STOPPED:
				error.message = "Stopped";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_STOPPED);
				break;
			case FAILED:
				error.message = "Device Error";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_FAILED);
				break;
			case SETUP_ERROR:
				error.message = "Setup Error";
				error.detail = SDKManager.getAppResources().getString(R.string.bbposOTAFirmwareUpdate_SETUP_ERROR);
				break;
		}
		// A non-empty details argument replaces the resource text for every result, including
		// NO_UPDATE_REQUIRED. No "%s" substitution is done in this method.
		if (!TextUtils.isEmpty(details)) {
			error.detail = details;
		}
		return error;
	}
}
