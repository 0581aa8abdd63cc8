/*
 * Converts SDK status values into display text and answers two small lookups. The CoreError,
 * CoreDeviceError and CoreMessage overloads each fill a new MeaningfulError or MeaningfulMessage
 * from string resources fetched through SDKManager.getAppResources(). Each then falls back to
 * generic resources when a field is still empty and replaces every "%s" in the detail (or, for
 * CoreMessage, the message) with the constant's toString(). The String overload asks isInEnum
 * which enum names the text and wraps that constant, or the raw text, in a MeaningfulMessage. A
 * static Hashtable, read through getCardReaderType, maps reader classes to type labels, and
 * isTimeoutOrNetworkError groups six CoreError values.
 */
package com.dorvarex.android.sdk.endpoints.worldnet;

import android.text.TextUtils;

import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.devices.bbpos.NomadTwo;
import com.dorvarex.android.sdk.devices.bbpos.NomadWP2;
import com.dorvarex.android.sdk.devices.bbpos.NomadWP2Plus;
import com.dorvarex.android.sdk.devices.bbpos.Rambler;
import com.dorvarex.android.sdk.devices.bbpos.WalkerC2X;
import com.dorvarex.android.sdk.devices.bbpos.WalkerC2XBT;
import com.dorvarex.android.sdk.devices.bbpos.WalkerOne;
import com.dorvarex.android.sdk.devices.bbpos.WalkerTwo;
import com.dorvarex.android.sdk.devices.bbpos.WalkerTwoBT;
import com.dorvarex.android.sdk.devices.bbpos.WiseCube;
import com.dorvarex.android.sdk.devices.bbpos.WisePOS;
import com.dorvarex.android.sdk.devices.bbpos.WisePOSE;
import com.dorvarex.android.sdk.devices.bbpos.WisePOSEPlus;
import com.dorvarex.android.sdk.devices.bbpos.WisePad3;
import com.dorvarex.android.sdk.devices.bbpos.WisePad3S;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;

import java.util.Hashtable;

/**
 * Holds only static members, so it is used without an instance. The one piece of shared state is
 * the cardReaderTypes map, and every translate method builds and returns a fresh result object per
 * call, so nothing carries over between calls. The calls written as WorldnetUtilities.isInEnum
 * resolve to the isInEnum declared in this class.
 */
public class WorldnetUtilities extends CoreUtil {


    /**
     * Maps a reader device class to the type label returned by getCardReaderType. The anonymous
     * Hashtable subclass fills itself in its instance initializer, which runs once while this
     * class is initialised, so the table is complete before any caller can read it. Several
     * classes share one label, so a label cannot be turned back into a single class. The field is
     * public, static and mutable, so any code that puts or removes an entry changes the answer for
     * every later caller in the process.
     */
    public static transient Hashtable<Class,String> cardReaderTypes = new Hashtable<Class,String>(){
        {
            // Keys are Class objects matched by equality, so only this exact class gets a hit. A
            // subclass that is not listed itself gets null from getCardReaderType. The order of
            // the put calls does not matter, since lookups go by key.
            put(WalkerOne.class,"WALKER");
            // Rambler is the only class given the RAMBLER label, so a caller comparing against
            // that label matches this one class alone.
            put(Rambler.class,"RAMBLER");
            // WalkerTwo and the next class get the same label as WalkerOne, so code branching on
            // the label treats all three alike. Giving one of them its own label means every
            // caller of getCardReaderType must be ready for the new value.
            put(WalkerTwo.class,"WALKER");
            put(WalkerTwoBT.class,"WALKER");
            // Three classes share WALKER_C2X: WalkerC2X, WalkerC2XBT and WiseCube. Labels are set
            // per entry rather than derived from the class name, as the WiseCube entry shows.
            put(WalkerC2X.class,"WALKER_C2X");
            put(WalkerC2XBT.class,"WALKER_C2X");
            put(WiseCube.class,"WALKER_C2X");
            // NomadTwo is the only class mapped to NOMAD. The NomadWP2 classes right below go to
            // WISEPAD instead, so a label cannot be predicted from a class-name prefix.
            put(NomadTwo.class,"NOMAD");
            // From here to the end, seven classes map to WISEPAD: NomadWP2, NomadWP2Plus,
            // WisePad3, WisePad3S, WisePOS, WisePOSE and WisePOSEPlus. A reader class added
            // elsewhere needs one more put here; without it getCardReaderType returns null for
            // that class.
            put(NomadWP2.class,"WISEPAD");
            put(NomadWP2Plus.class,"WISEPAD");
            put(WisePad3.class,"WISEPAD");
            put(WisePad3S.class,"WISEPAD");
            put(WisePOS.class,"WISEPAD");
            put(WisePOSE.class,"WISEPAD");
            put(WisePOSEPlus.class,"WISEPAD");
        }
    };

    /**
     * Builds a user-facing MeaningfulError for a CoreError. The switch picks a short message
     * resource and a longer detail resource named after the constant, and the two checks after it
     * fill any gap with generic text. The detail then has each "%s" replaced by the constant's
     * toString(). A null argument is stored in src and then makes the enum switch throw
     * NullPointerException. The four overloads take unrelated reference types, so a call with a
     * bare null literal is rejected by the compiler as ambiguous.
     */
    public static MeaningfulError translateSDKManagerMessageToFriendlyMessage(CoreError src){
        // Starts with whatever the MeaningfulError constructor leaves in message and detail. The
        // TextUtils.isEmpty checks below treat null and empty the same, so a constant without a
        // case ends up with the generic texts whichever of the two the constructor leaves.
        MeaningfulError e = new MeaningfulError();
        // Set before the switch and never changed after, so every returned result carries the
        // original constant even when both texts fell back to the generic ones. Callers can still
        // branch on src rather than on the display text.
        e.src = src;
        // There is no default branch. A constant that has no case here skips the switch with both
        // fields untouched and is handled by the fallback after it, instead of raising an error.
        switch(src){

            // Every case follows one pattern: message comes from coreError_<NAME> and detail from
            // coreError_<NAME>_detail. A new case therefore needs both string resources. If either
            // is missing, the R.string reference does not compile; if one resolves to an empty
            // string, the fallback below replaces it.
            case CANT_REFUND_TRANSACTION:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_CANT_REFUND_TRANSACTION);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_CANT_REFUND_TRANSACTION_detail);
                break;
            case DECRYPTION_FAILED_DEVICE_NOT_REGISTERED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_DECRYPTION_FAILED_DEVICE_NOT_REGISTERED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_DECRYPTION_FAILED_DEVICE_NOT_REGISTERED_detail);
                break;
            case DEVICE_CANNOT_BE_NULL:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_DEVICE_CANNOT_BE_NULL);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_DEVICE_CANNOT_BE_NULL_detail);
                break;
            case DEVICE_NOT_CONNECTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_DEVICE_NOT_CONNECTED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_DEVICE_NOT_CONNECTED_detail);
                break;
            case ERROR_AUTHENTICATION_TOKEN:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_AUTHENTICATION_TOKEN);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_AUTHENTICATION_TOKEN_detail);
                break;
            case ERROR_CONNECTION:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_CONNECTION);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_CONNECTION_detail);
                break;
            case ERROR_CURRENCY_NOT_SUPPORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_CURRENCY_NOT_SUPPORTED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_CURRENCY_NOT_SUPPORTED_detail);
                break;
            case ERROR_DIGEST_MISMATCH:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_DIGEST_MISMATCH);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_DIGEST_MISMATCH_detail);
                break;
            // ERROR_GENERAL has its own pair of texts, separate from coreError_genericResponse.
            // The generic pair is used only when the switch leaves a field empty, so this constant
            // and an unlisted one display differently.
            case ERROR_GENERAL:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_GENERAL);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_GENERAL_detail);
                break;
            case ERROR_GENERAL_COUNTRY_UNKNOWN:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_GENERAL_COUNTRY_UNKNOWN);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_GENERAL_COUNTRY_UNKNOWN_detail);
                break;
            case ERROR_INVALID_AMOUNT:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_AMOUNT);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_AMOUNT_detail);
                break;
            case ERROR_INVALID_API_KEY:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_API_KEY);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_API_KEY_detail);
                break;
            case ERROR_INVALID_APPLE_PAYLOAD:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_APPLE_PAYLOAD);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_APPLE_PAYLOAD_detail);
                break;
            case ERROR_INVALID_ARGUMENT:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_ARGUMENT);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_ARGUMENT_detail);
                break;
            case ERROR_INVALID_CURRENCY:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_CURRENCY);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_CURRENCY_detail);
                break;
            case ERROR_INVALID_EMV_TAGS:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_EMV_TAGS);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_EMV_TAGS_detail);
                break;
            case ERROR_INVALID_TRACK_DATA:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_TRACK_DATA);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_TRACK_DATA_detail);
                break;
            case ERROR_INVALID_URL:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_URL);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_URL_detail);
                break;
            case ERROR_INVALID_USER_ACCESS:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_USER_ACCESS);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_INVALID_USER_ACCESS_detail);
                break;
            case ERROR_JSON:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_JSON);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_JSON_detail);
                break;
            case ERROR_METHOD_NOT_SUPPORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_METHOD_NOT_SUPPORTED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_METHOD_NOT_SUPPORTED_detail);
                break;
            // ERROR_NETWORK is one of the six values isTimeoutOrNetworkError reports as true. The
            // texts chosen here are per constant and do not depend on that grouping.
            case ERROR_NETWORK:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK_detail);
                break;
            case ERROR_ORDER_ALREADY_PROCESSED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_ORDER_ALREADY_PROCESSED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_ORDER_ALREADY_PROCESSED_detail);
                break;
            case ERROR_SERVER:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_SERVER);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_SERVER_detail);
                break;
            case ERROR_SIGNATURE_NULL:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_SIGNATURE_NULL);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_SIGNATURE_NULL_detail);
                break;
            case ERROR_SWIPE_WITHOUT_FALLBACK_NOT_ALLOWED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_SWIPE_WITHOUT_FALLBACK_NOT_ALLOWED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_SWIPE_WITHOUT_FALLBACK_NOT_ALLOWED_detail);
                break;
            case ERROR_TIMEOUT:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_TIMEOUT);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_TIMEOUT_detail);
                break;
            case ERROR_TRANSACTION:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_TRANSACTION);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_TRANSACTION_detail);
                break;
            // ERROR_UNKNOWN still gets specific resources. The generic coreError_genericResponse
            // pair is for constants with no case at all, not for this value.
            case ERROR_UNKNOWN:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_UNKNOWN);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_UNKNOWN_detail);
                break;
            // ERROR_VALIDATION_LIMIT_HIT and VALIDATION_LIMIT_REACHED further down are separate
            // constants with separate resources. Editing the wording of one leaves the other
            // unchanged.
            case ERROR_VALIDATION_LIMIT_HIT:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_VALIDATION_LIMIT_HIT);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_VALIDATION_LIMIT_HIT_detail);
                break;
            case INCORRECT_SETTINGS:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_INCORRECT_SETTINGS);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_INCORRECT_SETTINGS_detail);
                break;
            case INCORRECT_SETTINGS_SECRET:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_INCORRECT_SETTINGS_SECRET);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_INCORRECT_SETTINGS_SECRET_detail);
                break;
            case INCORRECT_SETTINGS_TERMINAL:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_INCORRECT_SETTINGS_TERMINAL);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_INCORRECT_SETTINGS_TERMINAL_detail);
                break;
            case INVALID_MERCHANT_REFERENCE:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_INVALID_MERCHANT_REFERENCE);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_INVALID_MERCHANT_REFERENCE_detail);
                break;
            case INVALID_REFUND_AMOUNT:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_INVALID_REFUND_AMOUNT);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_INVALID_REFUND_AMOUNT_detail);
                break;
            case ORDER_ID_WRONG_LENGTH:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_ORDER_ID_WRONG_LENGTH);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_ORDER_ID_WRONG_LENGTH_detail);
                break;
            case RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND_detail);
                break;
            case SELFTEST_MODE_NOT_SET:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_SELFTEST_MODE_NOT_SET);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_SELFTEST_MODE_NOT_SET_detail);
                break;
            case SETTINGS_MISSING:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_SETTINGS_MISSING);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_SETTINGS_MISSING_detail);
                break;
            case TAX_AMOUNT_MUST_BE_GREATER_THAN_ZERO:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_TAX_AMOUNT_MUST_BE_GREATER_THAN_ZERO);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_TAX_AMOUNT_MUST_BE_GREATER_THAN_ZERO_detail);
                break;
            case TERMINAL_DOES_NOT_ALLOW_CHP:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_TERMINAL_DOES_NOT_ALLOW_CHP);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_TERMINAL_DOES_NOT_ALLOW_CHP_detail);
                break;
            case TIP_AMOUNT_MUST_BE_GREATER_THAN_ZERO:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_TIP_AMOUNT_MUST_BE_GREATER_THAN_ZERO);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_TIP_AMOUNT_MUST_BE_GREATER_THAN_ZERO_detail);
                break;
            case UNREFERENCED_REFUND_SHOULD_BE_ENABLED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_UNREFERENCED_REFUND_SHOULD_BE_ENABLED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_UNREFERENCED_REFUND_SHOULD_BE_ENABLED_detail);
                break;
            case USER_DOESNT_HAVE_ASSOCIATED_PRIVILEGE:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_USER_DOESNT_HAVE_ASSOCIATED_PRIVILEGE);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_USER_DOESNT_HAVE_ASSOCIATED_PRIVILEGE_detail);
                break;
            case VALIDATION_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_VALIDATION_ERROR);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_VALIDATION_ERROR_detail);
                break;
            case VALIDATION_LIMIT_REACHED:
                e.message = SDKManager.getAppResources().getString(R.string.coreError_VALIDATION_LIMIT_REACHED);
                e.detail = SDKManager.getAppResources().getString(R.string.coreError_VALIDATION_LIMIT_REACHED_detail);
                break;
        }

        // Applies when the switch set nothing or a listed resource resolved to an empty string.
        // TextUtils.isEmpty is true for both null and a zero-length string, so either way the
        // generic message is used.
        if (TextUtils.isEmpty(e.message)) e.message = SDKManager.getAppResources().getString(R.string.coreError_genericResponse);
        // Checked apart from message, so one field can keep its specific text while the other
        // falls back. This has to run before the replace below, which calls a method on detail and
        // would throw NullPointerException if detail were still null.
        if (TextUtils.isEmpty(e.detail)) e.detail = SDKManager.getAppResources().getString(R.string.coreError_genericResponseDetail);
        // String.replace swaps every literal occurrence, not a regex match and not only the first,
        // and returns the text unchanged when it has no "%s". For example, a detail text of
        // "Failed (%s)" for ERROR_TIMEOUT becomes "Failed (" plus ERROR_TIMEOUT.toString() plus
        // ")". Only detail is treated, so a "%s" in message stays as written.
        e.detail = e.detail.replace("%s", src.toString());
        return e;
    };

    /**
     * Same flow as the CoreError overload, but for reader-side errors. It uses per-constant
     * message and detail resources prefixed coreDeviceError_ and generic coreDeviceError_
     * fallbacks, then replaces "%s" in detail with the constant's toString(). A null argument
     * throws NullPointerException at the switch.
     */
    public static MeaningfulError translateSDKManagerMessageToFriendlyMessage(CoreDeviceError src){
        MeaningfulError e = new MeaningfulError();
        // src receives a CoreDeviceError here and a CoreError in the other overload, so code
        // reading src must check which enum it holds before using it.
        e.src = src;
        // No default branch here either; unlisted constants leave both fields as constructed and
        // are filled by the fallback after the switch.
        switch(src){

            // This case reads coreDeviceError_APDU_ERROE and its _detail pair. That key does not
            // match the constant's name, so a search of the string files by constant name will not
            // find these texts.
            case APDU_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_APDU_ERROE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_APDU_ERROE_detail);
                break;
            case APPLICATION_BLOCKED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_APPLICATION_BLOCKED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_APPLICATION_BLOCKED_detail);
                break;
            case AUTO_CONFIG_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_AUTO_CONFIG_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_AUTO_CONFIG_ERROR_detail);
                break;
            case BTV2_ALREADY_STARTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_BTV2_ALREADY_STARTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_BTV2_ALREADY_STARTED_detail);
                break;
            case BTV4_ALREADY_STARTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_BTV4_ALREADY_STARTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_BTV4_ALREADY_STARTED_detail);
                break;
            case BTV4_NOT_SUPPORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_BTV4_NOT_SUPPORTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_BTV4_NOT_SUPPORTED_detail);
                break;
            // CANCEL also exists in CoreMessage. Which text a caller gets depends on the static
            // type it passes. The String overload, given "CANCEL", resolves to this enum unless
            // CoreError also has a CANCEL constant, since it tests CoreDeviceError before
            // CoreMessage.
            case CANCEL:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CANCEL);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CANCEL_detail);
                break;
            case CANNOT_INITIALIZE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CANNOT_INITIALIZE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CANNOT_INITIALIZE_detail);
                break;
            case CAPK_FAIL:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CAPK_FAIL);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CAPK_FAIL_detail);
                break;
            case CARD_BLOCKED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CARD_BLOCKED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CARD_BLOCKED_detail);
                break;
            case CARD_NOT_SUPPORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CARD_NOT_SUPPORTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CARD_NOT_SUPPORTED_detail);
                break;
            case CASHBACK_NOT_SUPPORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CASHBACK_NOT_SUPPORTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CASHBACK_NOT_SUPPORTED_detail);
                break;
            case CMD_NOT_AVAILABLE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CMD_NOT_AVAILABLE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CMD_NOT_AVAILABLE_detail);
                break;
            case CMD_TIMEOUT:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CMD_TIMEOUT);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CMD_TIMEOUT_detail);
                break;
            case COMM_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_COMM_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_COMM_ERROR_detail);
                break;
            case COMM_LINK_UNINITIALIZED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_COMM_LINK_UNINITIALIZED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_COMM_LINK_UNINITIALIZED_detail);
                break;
            case CONDITION_NOT_SATISFIED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CONDITION_NOT_SATISFIED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CONDITION_NOT_SATISFIED_detail);
                break;
            case CRC_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_CRC_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_CRC_ERROR_detail);
                break;
            case DATA_PARSING_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_DATA_PARSING_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_DATA_PARSING_ERROR_detail);
                break;
            // DECLINED is another name shared with CoreMessage. It gets a message and a detail
            // here, while the CoreMessage version produces a single message only.
            case DECLINED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_DECLINED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_DECLINED_detail);
                break;
            case DEVICE_BUSY:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_BUSY);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_BUSY_detail);
                break;
            case DEVICE_CONNECTION_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_CONNECTION_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_CONNECTION_ERROR_detail);
                break;
            case DEVICE_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_ERROR_detail);
                break;
            case DEVICE_RESET:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_RESET);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_DEVICE_RESET_detail);
                break;
            case EMV_APP_CFG_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_EMV_APP_CFG_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_EMV_APP_CFG_ERROR_detail);
                break;
            case EMV_CAPK_CFG_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_EMV_CAPK_CFG_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_EMV_CAPK_CFG_ERROR_detail);
                break;
            case ERROR_DEVICE_NOT_SUPPORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_ERROR_DEVICE_NOT_SUPPORTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_ERROR_DEVICE_NOT_SUPPORTED_detail);
                break;
            case FAIL_TO_START_AUDIO:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_AUDIO);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_AUDIO_detail);
                break;
            case FAIL_TO_START_BT:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_BT);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_BT_detail);
                break;
            case FAIL_TO_START_BTV2:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_BTV2);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_BTV2_detail);
                break;
            case FAIL_TO_START_BTV4:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_BTV4);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_BTV4_detail);
                break;
            case FAIL_TO_START_SERIAL:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_SERIAL);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_FAIL_TO_START_SERIAL_detail);
                break;
            case ICC_CARD_REMOVED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_ICC_CARD_REMOVED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_ICC_CARD_REMOVED_detail);
                break;
            case INPUT_INVALID:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_INVALID);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_INVALID_detail);
                break;
            case INPUT_INVALID_FORMAT:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_INVALID_FORMAT);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_INVALID_FORMAT_detail);
                break;
            case INPUT_OFFLINE_PIN_ONLY:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_OFFLINE_PIN_ONLY);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_OFFLINE_PIN_ONLY_detail);
                break;
            case INPUT_OUT_OF_RANGE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_OUT_OF_RANGE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_OUT_OF_RANGE_detail);
                break;
            case INPUT_ZERO_VALUES:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_ZERO_VALUES);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INPUT_ZERO_VALUES_detail);
                break;
            case INTERRUPTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INTERRUPTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INTERRUPTED_detail);
                break;
            case INVALID_CARD:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_CARD);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_CARD_detail);
                break;
            case INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE_detail);
                break;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_FUNCTION_IN_CURRENT_MODE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_FUNCTION_IN_CURRENT_MODE_detail);
                break;
            case INVALID_ICC_DATA:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_ICC_DATA);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_INVALID_ICC_DATA_detail);
                break;
            case MAC_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_MAC_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_MAC_ERROR_detail);
                break;
            case MISSING_MANDATORY_DATA:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_MISSING_MANDATORY_DATA);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_MISSING_MANDATORY_DATA_detail);
                break;
            case NETWORK_NOT_AVAILABLE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_NETWORK_NOT_AVAILABLE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_NETWORK_NOT_AVAILABLE_detail);
                break;
            case NO_EMV_APPS:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_NO_EMV_APPS);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_NO_EMV_APPS_detail);
                break;
            case NOT_ICC:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_NOT_ICC);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_NOT_ICC_detail);
                break;
            case PIN_FAILED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_PIN_FAILED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_PIN_FAILED_detail);
                break;
            case SELECT_APK_FAIL:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_SELECT_APK_FAIL);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_SELECT_APK_FAIL_detail);
                break;
            case SWIPE_FAILED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_SWIPE_FAILED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_SWIPE_FAILED_detail);
                break;
            case TAP_FAILED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TAP_FAILED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TAP_FAILED_detail);
                break;
            case TERMINATED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TERMINATED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TERMINATED_detail);
                break;
            case TEST_NOT_SUPPORTED_BY_DEVICE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TEST_NOT_SUPPORTED_BY_DEVICE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TEST_NOT_SUPPORTED_BY_DEVICE_detail);
                break;
            // TIMEOUT also exists in CoreMessage. The text "TIMEOUT" reaching the String overload
            // resolves to this enum rather than CoreMessage, unless CoreError has a constant of
            // that exact name.
            case TIMEOUT:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TIMEOUT);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TIMEOUT_detail);
                break;
            case TRANSACTION_ABORTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_ABORTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_ABORTED_detail);
                break;
            case TRANSACTION_CANCELLED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_CANCELLED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_CANCELLED_detail);
                break;
            case TRANSACTION_DENIED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_DENIED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_DENIED_detail);
                break;
            case TRANSACTION_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_TRANSACTION_ERROR_detail);
                break;
            // UNKNOWN gets its own resources; coreDeviceError_genericResponse is only for
            // constants without a case.
            case UNKNOWN:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_UNKNOWN);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_UNKNOWN_detail);
                break;
            case UNSUPPORTED_CARD_TYPE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_UNSUPPORTED_CARD_TYPE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_UNSUPPORTED_CARD_TYPE_detail);
                break;
            case VALIDATION_FAILED_TESTS_NOT_COMPLETED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_VALIDATION_FAILED_TESTS_NOT_COMPLETED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_VALIDATION_FAILED_TESTS_NOT_COMPLETED_detail);
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_VOLUME_WARNING_NOT_ACCEPTED);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_VOLUME_WARNING_NOT_ACCEPTED_detail);
                break;
            case WR_DATA_ERROR:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_WR_DATA_ERROR);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_WR_DATA_ERROR_detail);
                break;
            case WRONG_DEVICE:
                e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_WRONG_DEVICE);
                e.detail  = SDKManager.getAppResources().getString(R.string.coreDeviceError_WRONG_DEVICE_detail);
                break;
        }
        // Same fallback as for CoreError, but with the coreDeviceError_ generic texts, so device
        // errors keep their own wording even when no case matches.
        if (TextUtils.isEmpty(e.message)) e.message = SDKManager.getAppResources().getString(R.string.coreDeviceError_genericResponse);
        if (TextUtils.isEmpty(e.detail)) e.detail = SDKManager.getAppResources().getString(R.string.coreDeviceError_genericResponseDetail);
        // Every literal "%s" in detail becomes src.toString(). For example, a detail of "%s / %s"
        // becomes that name twice, joined by " / ". message is not touched.
        e.detail = e.detail.replace("%s", src.toString());
        return e;
    };

    /**
     * Builds a MeaningfulMessage for a CoreMessage prompt or status. The constructor receives the
     * constant and the switch sets only the message field. coreMessage_genericResponse fills an
     * empty result, and every "%s" in the message is then replaced by the constant's toString().
     * Unlike the error overloads, this one produces no detail text. A null argument throws
     * NullPointerException at the switch at the latest.
     */
    public static MeaningfulMessage translateSDKManagerMessageToFriendlyMessage(CoreMessage message){
        // What the constructor sets from the constant is decided in MeaningfulMessage. Any message
        // it stores is overwritten by a matching case below and kept only for constants the switch
        // does not list.
        MeaningfulMessage friendly = new MeaningfulMessage(message);
        // No default branch. An unlisted constant keeps the constructor's message and gets the
        // generic text only if that is null or empty.
        switch (message){

            // Each case sets one text from coreMessage_<NAME>; there is no _detail resource on
            // this path.
            case AMOUNT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_AMOUNT);
                break;
            case AMOUNT_OK_OR_NOT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_AMOUNT_OK_OR_NOT);
                break;
            // The resource for APPROVE_PLEASE_SIGN is keyed coreMessage_APPROVE_PELASE_SIGN, which
            // does not follow the constant's spelling. Renaming the resource requires changing
            // this reference too, or the build fails.
            case APPROVE_PLEASE_SIGN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_APPROVE_PELASE_SIGN);
                break;
            case APPROVED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_APPROVED);
                break;
            case AUTHORISING:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_AUTHORISING);
                break;
            case AUTHORIZATION_CONFIRMATION:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_AUTHORIZATION_CONFIRMATION);
                break;
            case AUTHORIZATION_REQUEST:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_AUTHORIZATION_REQUEST);
                break;
            case AUTO_CONFIG_COMPLETED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_AUTO_CONFIG_COMPLETED);
                break;
            case BATTERY_LOW:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_BATTERY_LOW);
                break;
            case BYPASS:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_BYPASS);
                break;
            case CALL_YOUR_BANK:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CALL_YOUR_BANK);
                break;
            // This case is reached only by passing CoreMessage.CANCEL directly. The String
            // overload never yields it from the text "CANCEL", because CoreDeviceError, which also
            // has CANCEL, is tested earlier.
            case CANCEL:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CANCEL);
                break;
            case CANCEL_OR_ENTER:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CANCEL_OR_ENTER);
                break;
            case CAPK_LOADING_FAILED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CAPK_LOADING_FAILED);
                break;
            case CARD_ACCEPTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_ACCEPTED);
                break;
            case CARD_COLLISION:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_COLLISION);
                break;
            case CARD_DETECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_DETECTED);
                break;
            case CARD_ERROR:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_ERROR);
                break;
            case CARD_INSERT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_INSERT);
                break;
            case CARD_INSERT_OR_TAP:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_INSERT_OR_TAP);
                break;
            case CARD_INSERT_SWIPE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_INSERT_SWIPE);
                break;
            case CARD_REQUIRES_CHIP_READ:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_REQUIRES_CHIP_READ);
                break;
            case CARD_SWIPE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_SWIPE);
                break;
            case CARD_SWIPE_DETECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_SWIPE_DETECTED);
                break;
            case CARD_SWIPE_OR_TAP:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_SWIPE_OR_TAP);
                break;
            case CARD_TAP:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CARD_TAP);
                break;
            case CLEAR_DISPLAY_MSG:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_CLEAR_DISPLAY_MSG);
                break;
            // DECLINED is likewise shadowed in the String overload by CoreDeviceError.DECLINED, so
            // only a direct CoreMessage argument gets this text.
            case DECLINED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_DECLINED);
                break;
            case DEVICE_ALREADY_CONNECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_DEVICE_ALREADY_CONNECTED);
                break;
            case DEVICE_DISCONNECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_DEVICE_DISCONNECTED);
                break;
            case DEVICE_INITIALISING:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_DEVICE_INITIALISING);
                break;
            // DEVICE_NOT_CONNECTED is also a CoreError constant, and the String overload checks
            // CoreError first. The text "DEVICE_NOT_CONNECTED" therefore becomes
            // CoreError.DEVICE_NOT_CONNECTED, not this case.
            case DEVICE_NOT_CONNECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_DEVICE_NOT_CONNECTED);
                break;
            case ENTER_AMOUNT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_ENTER_AMOUNT);
                break;
            case ENTER_PIN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_ENTER_PIN);
                break;
            case ENTERED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_ENTERED);
                break;
            case FALLBACK:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_FALLBACK);
                break;
            case GOING_ONLINE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_GOING_ONLINE);
                break;
            case INCORRECT_PIN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INCORRECT_PIN);
                break;
            case INPUT_PIN_ING:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INPUT_PIN_ING);
                break;
            case INSERT_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_CARD);
                break;
            case INSERT_OR_SWIPE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_SWIPE);
                break;
            case INSERT_OR_SWIPE_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_SWIPE_CARD);
                break;
            case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD);
                break;
            case INSERT_OR_SWIPE_OR_TAP_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_SWIPE_OR_TAP_CARD);
                break;
            case INSERT_OR_TAP_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_OR_TAP_CARD);
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
                break;
            case INVALID_CARD_PLEASE_TRY_AGAIN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INVALID_CARD_PLEASE_TRY_AGAIN);
                break;
            case INVALID_PIN_ENTERED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INVALID_PIN_ENTERED);
                break;
            case INVALID_PIN_ENTERED_LAST_ATTEMPT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_INVALID_PIN_ENTERED_LAST_ATTEMPT);
                break;
            case KEY_ERROR:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_KEY_ERROR);
                break;
            case LAST_PIN_TRY:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_LAST_PIN_TRY);
                break;
            case MAG_TO_ICC_TRADE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_MAG_TO_ICC_TRADE);
                break;
            case MULTIPLE_CARDS_DETECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_MULTIPLE_CARDS_DETECTED);
                break;
            case NO_PIN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_NO_PIN);
                break;
            case NOT_ACCEPTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_NOT_ACCEPTED);
                break;
            case NOT_ICC_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_NOT_ICC_CARD);
                break;
            case ONLINE_REQUIRED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_ONLINE_REQUIRED);
                break;
            case PIN_ENTRY_SUCCESSFUL:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PIN_ENTRY_SUCCESSFUL);
                break;
            case PIN_OK:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PIN_OK);
                break;
            case PIN_REQUIRED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PIN_REQUIRED);
                break;
            case PLEASE_WAIT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PLEASE_WAIT);
                break;
            case POWA_CONNECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_POWA_CONNECTED);
                break;
            case POWA_DISCONNECTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_POWA_DISCONNECTED);
                break;
            // The constant and its resource both end in a lowercase l. Because isInEnum compares
            // names exactly, the String overload recognises this value only with that same
            // spelling.
            case POWA_PRINT_SUCCESSFUl:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_POWA_PRINT_SUCCESSFUl);
                break;
            case PRESENT_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PRESENT_CARD);
                break;
            case PRESENT_ONLY_ONE_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PRESENT_ONLY_ONE_CARD);
                break;
            case PROCESSING:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PROCESSING);
                break;
            case PROCESSING_ERROR:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_PROCESSING_ERROR);
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_REFER_TO_YOUR_PAYMENT_DEVICE);
                break;
            case REINSERT_OR_SWIPE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_REINSERT_OR_SWIPE);
                break;
            case REMOVE_CARD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_REMOVE_CARD);
                break;
            case REVERSAL_ATTEMPTING:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_REVERSAL_ATTEMPTING);
                break;
            case SCAN_STARTED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SCAN_STARTED);
                break;
            case SCAN_STOPPED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SCAN_STOPPED);
                break;
            case SEE_PHONE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SEE_PHONE);
                break;
            case SELECT_ACCOUNT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SELECT_ACCOUNT);
                break;
            case SELF_TEST_BLUEPAD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SELF_TEST_BLUEPAD);
                break;
            case SELF_TEST_NOMAD:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SELF_TEST_NOMAD);
                break;
            case SELF_TEST_WALKER:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SELF_TEST_WALKER);
                break;
            case SENDING_TRANSACTION:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SENDING_TRANSACTION);
                break;
            case SETTINGS_HERE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SETTINGS_HERE);
                break;
            case SETTINGS_UPDATE_SUCCESSFUL:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SETTINGS_UPDATE_SUCCESSFUL);
                break;
            case SIGNATURE_REQUIRED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SIGNATURE_REQUIRED);
                break;
            case SWIPE_AGAIN_PLEASE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_SWIPE_AGAIN_PLEASE);
                break;
            case TAP_CARD_AGAIN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TAP_CARD_AGAIN);
                break;
            // TIMEOUT here is only reached with a CoreMessage argument; the String overload
            // resolves "TIMEOUT" to an earlier enum that contains it.
            case TIMEOUT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TIMEOUT);
                break;
            case TOKEN_RETRIEVED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TOKEN_RETRIEVED);
                break;
            case TRANSACTION_CANCELLED_BY_USER:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TRANSACTION_CANCELLED_BY_USER);
                break;
            case TRANSACTION_TERMINATED:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TRANSACTION_TERMINATED);
                break;
            // TRANSACTION_UPDATE_SUCCESSFUL reads coreMessage_TRANSATION_UPDATE_SUCCESSFUL, whose
            // key does not follow the constant's spelling.
            case TRANSACTION_UPDATE_SUCCESSFUL:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TRANSATION_UPDATE_SUCCESSFUL);
                break;
            case TRY_AGAIN:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TRY_AGAIN);
                break;
            case TRY_ANOTHER_INTERFACE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TRY_ANOTHER_INTERFACE);
                break;
            case TRYING_TO_CONNECT:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_TRYING_TO_CONNECT);
                break;
            case USE_CHIP_READER:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_USE_CHIP_READER);
                break;
            case USE_MAG_STRIPE:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_USE_MAG_STRIPE);
                break;
            case WELCOME:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_WELCOME);
                break;
            case WRONG_PIN_LENGTH:
                friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_WRONG_PIN_LENGTH);
                break;
        }
        // Fallback used only when the message is still null or empty after the switch. It has to
        // precede the replace below, which would throw NullPointerException on a null message.
        if (TextUtils.isEmpty(friendly.message)) friendly.message = SDKManager.getAppResources().getString(R.string.coreMessage_genericResponse);
        // Every literal "%s" becomes message.toString(). A generic text such as "Status: %s" then
        // shows which constant was not translated, and a text without "%s" passes through
        // unchanged.
        friendly.message = friendly.message.replace("%s", message.toString());
        return friendly;
    };

    /**
     * Wraps a name in a MeaningfulMessage. isInEnum tests the exact name against CoreError, then
     * CoreDeviceError, then CoreMessage, and the first enum containing it is converted with
     * valueOf and passed to the matching MeaningfulMessage constructor. Anything else, including a
     * lower-case variant or null, is passed on unchanged as raw text. A name shared between enums
     * goes to the earliest one checked; for example "DEVICE_NOT_CONNECTED" becomes the CoreError
     * constant.
     */
    public static MeaningfulMessage translateSDKManagerMessageToFriendlyMessage(String s){

        // Checked first, so a name present in CoreError wins over the same name in the other two
        // enums. The isInEnum test has to come before valueOf, because valueOf throws
        // IllegalArgumentException for a name the enum lacks.
        if (WorldnetUtilities.isInEnum(s, CoreError.class))
            return new MeaningfulMessage(CoreError.valueOf(s));
        // Reached only when the name is not a CoreError constant. A name found here is never
        // tested against CoreMessage, so CoreMessage constants that share a name with
        // CoreDeviceError, such as CANCEL, are unreachable through this overload.
        if (WorldnetUtilities.isInEnum(s, CoreDeviceError.class))
            return new MeaningfulMessage(CoreDeviceError.valueOf(s));
        // Last enum tried. Falling past it means the string names no constant in any of the three
        // enums and is kept as plain text.
        if (WorldnetUtilities.isInEnum(s, CoreMessage.class))
            return new MeaningfulMessage(CoreMessage.valueOf(s));

        // raw string.
        return new MeaningfulMessage(s);

    }

    /**
     * Returns true for six CoreError values: ERROR_CONNECTION, ERROR_GENERAL, ERROR_NETWORK,
     * ERROR_SERVER, ERROR_TIMEOUT and ERROR_UNKNOWN. Every other constant gives false. A caller
     * branching on it therefore treats a general or unknown error the same as a lost connection.
     * Passing null throws NullPointerException at the switch.
     */
    public static boolean isTimeoutOrNetworkError(CoreError e){

        switch (e){
            // The six labels share one return by falling through. Adding a constant to the group
            // means adding one more case line above that return.
            case ERROR_CONNECTION:
            case ERROR_GENERAL:
            case ERROR_NETWORK:
            case ERROR_SERVER:
            case ERROR_TIMEOUT:
            case ERROR_UNKNOWN:
                return true;

            // Everything else is false, including validation and input errors such as
            // ERROR_INVALID_AMOUNT, and any constant that has no case here.
            default:
                return false;
        }
    }
    /**
     * Reports whether enumClass has a constant whose name() equals value. It compares name(), not
     * toString(), so it agrees with Enum.valueOf. That is why the String overload can call valueOf
     * right after a true result without it throwing. It scans every constant on each call, so its
     * cost grows with the size of the enum.
     */
    protected static <E extends Enum<E>> boolean isInEnum(String value, Class<E> enumClass) {
        for (E e: enumClass.getEnumConstants()) {
            // String.equals is case-sensitive and returns false for a null argument. "timeout" or
            // null therefore never match, and the method returns false for them rather than
            // throwing.
            if(e.name().equals(value)) { return true; }
        }
        // Reached when no constant matched, including when the enum has no constants at all.
        return false;
    }


    /**
     * Returns the label stored in cardReaderTypes for exactly this class, or null when the class
     * has no entry. A subclass of a listed class is not found, because Hashtable looks keys up by
     * equals and Class equality is identity.
     */
    public static String getCardReaderType(Class clazz){
        // Hashtable rejects null keys, so a null clazz makes this get throw NullPointerException
        // instead of returning null. Callers that may have no device class must check before
        // calling.
        return cardReaderTypes.get(clazz);
    }




}
