/*
 * Turns contactless and user-interface settings into hex command strings for a Landi-based reader
 * and sends each one through a CommandRequest. Replies reach the caller's handler through a
 * ResponseHandlerAdapter. Option flags are packed bit by bit into bytes. Each frame is a fixed
 * header, a two-byte payload length, the payload and a trailing 00. Out-of-range input is rejected
 * locally by posting an InvalidParameters error on the UI thread, so no command reaches the
 * device.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class ContactlessLandiReader extends LandiReader {

	// region :: contactless
	@Override
	public void configureContactlessTransactionOptions(Boolean blnPromptMsrRemovalOnMSD,Boolean blnRemoteMsrRemovalIfFullDataNotReceived,
			Boolean blnPromptForRetry, Boolean blnEnableForDeviceTesting, Boolean blnEnableRandomTransactionSelection,
			Boolean blnPromptCardRemovalAfterSuccessfulTransaction,
			Boolean blnDisableQVSDCVM, Boolean blnRotateExpectedContactlessOnlineAndResponseDOL,
			Boolean blnPerformTransactionsWithForcedOnlineARPC,DeviceResponseHandler responseHandler){

		// Delegates with a delay of -1, which makes the full overload send the shorter frame with
		// no blacklist delay; arguments map by position onto the other overload's parameters.
		configureContactlessTransactionOptions(blnPromptMsrRemovalOnMSD,blnRemoteMsrRemovalIfFullDataNotReceived,blnPromptForRetry,
				blnEnableForDeviceTesting,blnEnableRandomTransactionSelection,blnPromptCardRemovalAfterSuccessfulTransaction,blnDisableQVSDCVM,
				blnRotateExpectedContactlessOnlineAndResponseDOL,blnPerformTransactionsWithForcedOnlineARPC,-1,responseHandler);
	}

	@Override
	public void configureContactlessTransactionOptions(Boolean blnPromptMsrOnMsd, Boolean blnRemoveCardOnTransactionFailure, Boolean blnRetryOnFailure, Boolean blnRandomTransactionSelection, Boolean blnDeviceLibTest, Boolean promptRemoveCard,
													   Boolean blnDisableConfirmCVM, Boolean blnAddReadersRandomNumberToOnlineDol, Boolean blnModifyResponseData, Integer blackListDelayInMilliSec, DeviceResponseHandler responseHandler){
		// Delays above 0xFFFF cannot fit the two-byte field, so the call ends with an error
		// response and nothing is sent. The Integer and every Boolean are unboxed here and below,
		// so a null one throws.
		if (blackListDelayInMilliSec>0xFFFF){
			Map<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
			responseData.put(Parameter.Command, Command.ConfigureContactlessTransaction);
			responseData.put(Parameter.ResponseCode, ResponseCode.Error);
			responseData.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(responseHandler,responseData);
		}
		else {
			// first option byte
			byte firstOptions = (byte) 0x00;
			// First option byte uses bits 0x40, 0x04, 0x02 and 0x01; for example, prompt MSR plus
			// retry gives 0x40 | 0x02 = 0x42.
			if (blnPromptMsrOnMsd)
				firstOptions |=  (byte) 0x40;
			if (blnRemoveCardOnTransactionFailure)
				firstOptions |= (byte) 0x04;
			if (blnRetryOnFailure)
				firstOptions |= (byte) 0x02;
			if (blnRandomTransactionSelection)
				firstOptions |= (byte) 0x01;

			// second option byte
			byte secondOptions = (byte) 0x00;
			// Second option byte uses bits 0x80, 0x10, 0x08, 0x04 and 0x01. Device testing plus
			// confirm-CVM disabling gives 0x88, a negative byte, so the masks below turn each byte
			// into 0..255 before formatting.
			if (blnDeviceLibTest)
				secondOptions |=  (byte) 0x80;
			if (promptRemoveCard)
				secondOptions |= (byte) 0x10;
			if (blnDisableConfirmCVM)
				secondOptions |= (byte) 0x08;
			if (blnAddReadersRandomNumberToOnlineDol)
				secondOptions |= (byte) 0x04;
			if (blnModifyResponseData)
				secondOptions |= (byte) 0x01;

			String data;
			// Any delay from 0 to 0xFFFF adds a two-byte delay field, and the length becomes 0004.
			// Every negative delay, not only -1, drops the field. Example: options 0x42, 0x00 and
			// delay 500 yield FF8124000004420001F400.
			if (-1 < blackListDelayInMilliSec){
				data = String.format("FF8124000004%02X%02X%04X00", firstOptions & 0xFF, secondOptions & 0xFF, blackListDelayInMilliSec);
			}
			else {
				// Short form: length 0002 covers only the two option bytes, so options 0x42, 0x00
				// give FF8124000002420000.
				data = String.format("FF8124000002%02X%02X00", firstOptions & 0xFF, secondOptions & 0xFF);
			}

			CommandRequest request = new CommandRequest(Command.ConfigureContactlessTransaction, data, mTimeout);
			request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
		}
	}

	@Override
	public void setExpectedContactlessOnlineDOL(List<Parameter> expectedOnlineDOL) {
		// Stores the caller's list itself, so removing KSN and EncryptedTrack below also changes
		// the caller's list, and an unmodifiable list throws here. List.remove drops only the
		// first occurrence of each.
		contactlessOnlineDOL = expectedOnlineDOL;
		contactlessOnlineDOL.remove(Parameter.KSN);
		contactlessOnlineDOL.remove(Parameter.EncryptedTrack);
	}

	@Override
	public void setExpectedContactlessResponseDOL(List<Parameter> expectedResponseDOL) {
		contactlessResponseDOL = expectedResponseDOL;
		contactlessResponseDOL.remove(Parameter.KSN);
		contactlessResponseDOL.remove(Parameter.EncryptedTrack);
	}

	@Override
	public void setContactlessOnlineDOL(List<Parameter> parameters, DeviceResponseHandler responseHandler) {
		// Runs first, so the list handed to the command builder has already lost KSN and
		// EncryptedTrack. The device is then configured with the same trimmed list that is kept as
		// the expected one.
		setExpectedContactlessOnlineDOL(parameters);
		String data = getConfigureDOLListCommand(Command.ConfigureContactlessOnlineDOLData, parameters);
		CommandRequest request = new CommandRequest(Command.ConfigureContactlessOnlineDOLData, data, mTimeout);
		request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
	}

	@Override
	public void setContactlessResponseDOL(List<Parameter> parameters, DeviceResponseHandler responseHandler) {
		// Same order as the online variant: trim and store first, then build the response DOL
		// command from the trimmed list.
		setExpectedContactlessResponseDOL(parameters);
		String data = getConfigureDOLListCommand(Command.ConfigureContactlessResponseDOLData, parameters);
		CommandRequest request = new CommandRequest(Command.ConfigureContactlessResponseDOLData, data, mTimeout);
		request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
	}

	@Override
	public void enableContactless(DeviceResponseHandler responseHandler) {
		String data = getEnableContactlessCommand(true);
		CommandRequest request = new CommandRequest(Command.EnableContactless, data, mTimeout);
		request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
	}

	@Override
	public void disableContactless(DeviceResponseHandler responseHandler) {
		String data = getEnableContactlessCommand(false);
		CommandRequest request = new CommandRequest(Command.DisableContactless, data, mTimeout);
		request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
	}

	// endregion
	@Override
	public void setUserInterfaceOptions(Integer introPeriodInSeconds , LanguageCode defaultLanguage,
										Byte contactlessMode, Byte voiceFeedback, DeviceResponseHandler responseHandler){
		// Rejects an intro period over 65 seconds (66 * 1000 = 66000 > 0xFFFF), a null language,
		// or a voiceFeedback other than 0 or 1. contactlessMode is not range-checked in this
		// overload, and a null Integer or Byte throws on unboxing.
		if (introPeriodInSeconds*1000  > 0xFFFF || defaultLanguage==null || ((voiceFeedback&0xFF)!=0 && (voiceFeedback&0xFF)!=1)) {
			Map<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
			responseData.put(Parameter.Command, Command.DisplayControl);
			responseData.put(Parameter.ResponseCode, ResponseCode.Error);
			responseData.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(responseHandler,responseData);
		} else {
			StringBuilder builder = new StringBuilder();
			// Payload starts with the period in milliseconds as two bytes; for example, 5 s gives
			// 1388. The language code hex follows, then the contactlessMode and voiceFeedback
			// bytes.
			builder.append(String.format("%04X", (introPeriodInSeconds * 1000)));
			builder.append(defaultLanguage.getISO689CodeInHex());
			builder.append(String.format("%02X%02X",contactlessMode,voiceFeedback));
			// The length is the payload's byte count (two hex characters per byte) and goes before
			// it. A trailing 00 follows the payload, and FF810600 selects this short layout.
			String length = String.format("%04X", builder.length() / 2);
			String data = String.format("%s%s%s", length, builder.toString(), "00");
			String configureUserInterface = "FF810600" + data;
			CommandRequest request = new CommandRequest(Command.ConfigureUserInterfaceOptions, configureUserInterface, mTimeout);
			request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
		}
	}
	@Override
	public void setUserInterfaceOptions(Integer introPeriodInSeconds , LanguageCode defaultLanguage, Boolean longPrompt,
										List<LanguageCode> supportedLanguagesList, Byte introScreen, Byte startAnimation,
										Byte voiceFeedback, Byte contactlessMode,DeviceResponseHandler responseHandler){

		// This check passes only for a non-null supportedLanguagesList, voiceFeedback 0 or
		// 1, contactlessMode 0 to 4 and startAnimation 0 or 1.
		if (introPeriodInSeconds*1000  > 0xFFFF || defaultLanguage==null || supportedLanguagesList == null
				|| ((voiceFeedback&0xFF)!=0 && (voiceFeedback&0xFF)!=1) || (contactlessMode < 0)
				|| (contactlessMode > 4) || ((startAnimation&0xFF)!=0 && (startAnimation&0xFF)!=1)) {
			Map<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
			responseData.put(Parameter.Command, Command.DisplayControl);
			responseData.put(Parameter.ResponseCode, ResponseCode.Error);
			responseData.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(responseHandler,responseData);
		} else {
			// The header ending in 01 selects the extended layout built below, unlike the FF810600
			// short overload.
			String configureUserInterface = "FF810601";
			StringBuilder builder = new StringBuilder();
			builder.append(String.format("%04X", (introPeriodInSeconds * 1000)));
			builder.append(defaultLanguage.getISO689CodeInHex());
			// A count byte precedes the supported language codes, so an empty list sends 00 and no
			// codes.
			builder.append(String.format("%02X", supportedLanguagesList.size()));
			for (LanguageCode code : supportedLanguagesList)
				builder.append(code.getISO689CodeInHex());
			builder.append(longPrompt?"01":"00");
			// Bytes go out as introScreen, voiceFeedback, contactlessMode, startAnimation, which
			// is not the parameter order. introScreen is sent unchecked, and longPrompt is unboxed
			// above, so it must not be null.
			builder.append(String.format("%02X%02X%02X%02X",introScreen,voiceFeedback,contactlessMode,startAnimation));
			String length = String.format("%04X", builder.length() / 2);
			String data = String.format("%s%s%s", length, builder.toString(), "00");
			configureUserInterface = configureUserInterface + data;
			CommandRequest request = new CommandRequest(Command.ConfigureUserInterfaceOptions, configureUserInterface, mTimeout);
			request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
		}
	}
}
