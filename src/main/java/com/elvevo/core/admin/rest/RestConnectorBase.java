/*
 * Holds the shared connection timeout and checks that a terminal has the fields a REST call needs
 * before the call is made.
 */
package com.elvevo.core.admin.rest;

import com.google.gson.Gson;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.common.CoreException;
import com.elvevo.core.common.enums.CoreError;

class RestConnectorBase {
	private static Gson gson = new Gson();
	
	/**
	 * The value is in milliseconds and is shared by all subclasses; `ApiUtil` reads it for each
	 * new service.
	 */
	protected static int connectionTimeout = 30000;//30s default

	protected static String ERROR_SALE ="ERROR_SALE";
	protected static String ERROR_REFUND="ERROR_REFUND";
	protected static String ERROR_REVERSAL="ERROR_REVERSAL";
	protected static String ERROR_REPORTING="ERROR_REPORTING";
	protected static String ERROR_SETTINGS="ERROR_SETTINGS";
	protected static String ERROR_DEVICE_SETTINGS="ERROR_DEVICE_SETTINGS";
	protected static String ERROR_UPDATE = "ERROR_UPDATE";
	protected static String ERROR_SECURE_CARD = "ERROR_SECURE_CARD";

	/**
	 * Values under 1000 are rejected and the old value is kept; for example, 500 returns false and
	 * the timeout stays 30000.
	 */
	public static boolean setConnectionTimeOut(int timeOut) {
		if(timeOut >= 1000) {//Store at least for 1s
			connectionTimeout = timeOut;
			return true;
		}
		return false;
	}

	public static int getConnectionTimeout() {
		return connectionTimeout;
	}
	
	/**
	 * The checks run in order and the first missing field throws, so a terminal with no API key
	 * and no terminal ID reports only INCORRECT_API_KEY.
	 */
	static void validateTerminal(CoreTerminal terminal, boolean currencyOptional) throws CoreException{
		if(terminal == null){
			throw new CoreException(CoreError.INCORRECT_SETTINGS_TERMINAL, "Terminal can not be null." , "ERROR_SETTINGS");
		}
		if(terminal.getApiKey() == null || terminal.getApiKey().isEmpty()){
			throw new CoreException(CoreError.INCORRECT_API_KEY, "API Key can not be null or empty.", "ERROR_SETTINGS");
		}
		if(terminal.getTerminalId() == null || terminal.getTerminalId().isEmpty()){
			throw new CoreException(CoreError.SETTINGS_MISSING, "TerminalId can not be null or empty." , "ERROR_SETTINGS");
		}
		
		// Currency is checked only when `currencyOptional` is false.
		if(!currencyOptional && terminal.getCurrency() == null) {
			throw new CoreException(CoreError.ERROR_CURRENCY_NOT_SUPPORTED,  "Currency can not be null.", "ERROR_SETTINGS");
		}
		
		if(terminal.getTerminalType() == null){
			throw new CoreException(CoreError.SETTINGS_MISSING,  "TerminalType can not be null.", "ERROR_SETTINGS");
		}
	}
	
	static void validateTerminal(CoreTerminal terminal) throws CoreException{
		// The one-argument form always requires a currency.
		validateTerminal(terminal, false);
	}
}
