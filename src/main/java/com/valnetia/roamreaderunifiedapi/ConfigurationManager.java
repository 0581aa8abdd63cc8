/*
 * Lists the reader configuration commands a DeviceManager gives out through
 * getConfigurationManager, which returns null in BaseDeviceManager unless a subclass overrides it,
 * so a caller must check before use. Methods taking a DeviceResponseHandler report through it,
 * while setCommandTimeout and the setExpected data object list methods take no handler and return
 * nothing. setUserInterfaceOptions and configureContactlessTransactionOptions come in forms with
 * fewer or more arguments.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

/**
 * Reader settings: identity, EMV tables and data object lists, user interface, power and
 * contactless options. Every result, success or error, reaches the given DeviceResponseHandler as
 * a map keyed by Parameter.
 */
public interface ConfigurationManager {

    void resetDevice(DeviceResponseHandler handler);

    void readVersion(DeviceResponseHandler handler);

    void generateBeep(DeviceResponseHandler handler);

    void getDeviceCapabilities(DeviceResponseHandler handler);

    void clearPublicKeys(DeviceResponseHandler handler);

    /**
     * Contact and contactless identifier lists are submitted separately; each is a Set, so an
     * identifier equal to another appears only once.
     */
    void submitAIDList(Set<ApplicationIdentifier> identifiers, DeviceResponseHandler handler);

    void submitContactlessAIDList(Set<ApplicationIdentifier> identifiers, DeviceResponseHandler handler);

    void submitPublicKey(PublicKey key, DeviceResponseHandler handler);

    void revokePublicKey(PublicKey key, DeviceResponseHandler handler);

    void clearAIDSList(DeviceResponseHandler handler);

    /**
     * Each data object list is a List of Parameter, so its order and any repeats are passed as
     * given.
     */
    void setAmountDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setOnlineDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setResponseDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    /**
     * Unlike setAmountDOL, these take no handler, so no result reaches the caller through one.
     */
    void setExpectedAmountDOL(List<Parameter> parameters);

    void setExpectedOnlineDOL(List<Parameter> parameters);

    void setExpectedResponseDOL(List<Parameter> parameters);

    /**
     * Contactless has online and response lists but no amount list.
     */
    void setContactlessOnlineDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setContactlessResponseDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setExpectedContactlessOnlineDOL(List<Parameter> parameters);

    void setExpectedContactlessResponseDOL(List<Parameter> parameters);

    void setCommandTimeout(Integer seconds);

    void setUserInterfaceOptions(DeviceResponseHandler handler);

    void setUserInterfaceOptions(Integer introPeriodInSeconds, LanguageCode defaultLanguage,
                                 Byte contactlessMode, Byte voiceFeedback, DeviceResponseHandler handler);

    /**
     * The byte options come in a different order here: the five-argument form puts contactlessMode
     * before voiceFeedback, this one puts it after, so positional calls must match each signature.
     */
    void setUserInterfaceOptions(Integer introPeriodInSeconds, LanguageCode defaultLanguage, Boolean longPrompt,
                                 List<LanguageCode> supportedLanguagesList, Byte introScreen, Byte startAnimation,
                                 Byte voiceFeedback, Byte contactlessMode, DeviceResponseHandler handler);

    /**
     * Both power timers are given in seconds.
     */
    void setEnergySaverModeTime(Integer seconds, DeviceResponseHandler handler);

    void setShutDownModeTime(Integer seconds, DeviceResponseHandler handler);

    void updateFirmware(String filePath, DeviceResponseHandler handler);

    void getBatteryStatus(DeviceResponseHandler handler);

    void getDeviceStatistics(DeviceResponseHandler handler);

    void enableContactless(DeviceResponseHandler handler);

    void disableContactless(DeviceResponseHandler handler);

    void enableFirmwareUpdateMode(DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(Boolean option1, Boolean option2, Boolean option3,
                                                Boolean option4, Boolean option5, Boolean option6,
                                                Boolean option7, Boolean option8, Boolean option9,
                                                DeviceResponseHandler handler);

    /**
     * The same nine unnamed flags in fixed order, plus a blacklist delay in milliseconds, unlike
     * the second-based timers above.
     */
    void configureContactlessTransactionOptions(Boolean option1, Boolean option2, Boolean option3,
                                                Boolean option4, Boolean option5, Boolean option6,
                                                Boolean option7, Boolean option8, Boolean option9,
                                                Integer blackListDelayInMilliSec, DeviceResponseHandler handler);
}
