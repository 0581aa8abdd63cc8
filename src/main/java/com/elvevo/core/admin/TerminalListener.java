/*
 * Routes each event by its type, either to the terminal connector or to the connector's plugin
 * callback, and skips any callback step when no callback is set. The `connected` flag is set by
 * connect and disconnect events and is read only to gate cancellation. Settings events also post
 * follow-up events back through the connector, which must therefore be a `TerminalBase` for the
 * cast to succeed. Events of any other type are ignored.
 */
package com.elvevo.core.admin;

import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.common.contracts.TerminalConnector;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceEnum;

import java.util.HashMap;

class TerminalListener extends EventListener{
	/**
	 * Shared with whoever created this listener; every branch reads the callback from it at
	 * handling time rather than caching it.
	 */
	private TerminalConnector terminalConnector;
	/**
	 * Starts false, so a cancel that arrives before any DEVICE_CONNECTED event is dropped.
	 */
	private boolean connected;
	
	TerminalListener(TerminalConnector terminalConnector){
		this.terminalConnector = terminalConnector;
	}
	
	@Override
	void handle(Event e) {
			
		if(e.getEnumType().equals(EventTypeEnum.SETTINGS_RETRIEVED)){
			if(e.getEventData().containsKey("terminalConfiguration")) {
				CoreSettings settings = (CoreSettings)e.getEventData().get("terminalConfiguration");
				terminalConnector.setSettings(settings);
				// The parsed settings are re-posted only when the update flag is absent or false;
				// when the flag is true, the settings are applied to the connector but no
				// follow-up event is sent.
				if(!e.getEventData().containsKey("terminalHasBeenUpdated") || ((Boolean) e.getEventData().get("terminalHasBeenUpdated")) == false) {
					((TerminalBase)terminalConnector).sendToQueue(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED, "settings", settings);
				}
			}else if(e.getEventData().containsKey("terminalUpdateResponse")) {
				((TerminalBase)terminalConnector).sendToQueue(EventTypeEnum.USER_MESSAGES, "message", CoreMessage.SETTINGS_UPDATE_SUCCESSFUL);
			}
		} else if(e.getEnumType().equals(EventTypeEnum.DEVICE_SETTINGS_RETRIEVED)){
			if(e.getEventData().containsKey("coreSettings")) {
				CoreSettings settings = (CoreSettings)e.getEventData().get("coreSettings");			
				if(terminalConnector.getPluginCallBack() != null) {
					terminalConnector.getPluginCallBack().deviceSettingsRetrieved(settings);
				}
		}
		} else if(e.getEnumType().equals(EventTypeEnum.DEVICE_CONNECTED)) {
			connected = true;
		} else if(e.getEnumType().equals(EventTypeEnum.DEVICE_DISCONNECTED)) {
			connected = false;
		} else if(e.getEnumType().equals(EventTypeEnum.CANCEL_TRANSACTION)) {
			// Cancellation needs both a live device connection and a callback.
			if(connected && terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().cancelTransaction();
			}
		} else if(e.getEnumType().equals(EventTypeEnum.SALE_RETRIEVED)) {
			if(terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().onSaleRetrieved((CoreSaleResponse) e.getEventData().get("response"));
			}
		} else if(e.getEnumType().equals(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED)) {
			// An absent flag stays null and counts as a plugin request, so only an explicit false
			// suppresses the callback.
			Boolean isPluginRequest = null;
			if(e.getEventData().containsKey("isPluginRequest")) {
				isPluginRequest = (Boolean) e.getEventData().get("isPluginRequest");
			}
			if(isPluginRequest == null || isPluginRequest == true) {			
				if(terminalConnector.getPluginCallBack() != null) {
					terminalConnector.getPluginCallBack().onReversalCompleted((CoreResponse) e.getEventData().get("reversal"));
				}
			}
		} else if(e.getEnumType().equals(EventTypeEnum.ERROR_SALE) || 
				e.getEnumType().equals(EventTypeEnum.ERROR_REFUND) ||
				e.getEnumType().equals(EventTypeEnum.ERROR_SETTINGS) ||
				e.getEnumType().equals(EventTypeEnum.ERROR_DEVICE_SETTINGS) || 
				e.getEnumType().equals(EventTypeEnum.ERROR_UPDATE)||
				e.getEnumType().equals(EventTypeEnum.ERROR_SECURE_CARD) ||
				e.getEnumType().equals(EventTypeEnum.ERROR_REVERSAL) ||
				e.getEnumType().equals(EventTypeEnum.ERROR_REPORTING)) {
			// All eight error types share one callback, and each carries its code under the
			// "error" key.
			if(terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().onErrorPerm(getErrorFromEventData(e.getEventData()));
			}
		} else if(e.getEnumType().equals(EventTypeEnum.PRINT_RECEIPT)) {
			if(terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().requestPrint(e.getEventData());
			}
		} else if (e.getEnumType().equals(EventTypeEnum.DEVICE_INIT)) {
			// Runs without any callback check, and passes the whole event map along with the
			// device.
			terminalConnector.startInitDevice((DeviceEnum) e.getEventData().get("device"), e.getEventData());
		} else if (e.getEnumType().equals(EventTypeEnum.REQUEST_CARD)) {
			if(terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().onRequestCard((CoreSale) e.getEventData().get("coreSale")); 
			}
		} else if (e.getEnumType().equals(EventTypeEnum.TERMINAL_OFFLINE)) {
			if(terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().terminalWasSetToOffline(); 
			}
		}else if (e.getEnumType().equals(EventTypeEnum.REFUND_TRANSACTION_FINISHED)) {
			if(terminalConnector.getPluginCallBack() != null) {
				terminalConnector.getPluginCallBack().onRefundRetrieved((CoreRefundResponse) e.getEventData().get("response"));
			}
		}
	}
	
	/**
	 * Returns ERROR_UNKNOWN when the map is null or has no "error" key; a key that is present is
	 * cast and returned as it stands, null included.
	 */
	private CoreError getErrorFromEventData(HashMap<String, Object> eventData) {
		CoreError error = CoreError.ERROR_UNKNOWN;
		if(eventData == null) {
			return error;
		}
		if(eventData.containsKey("error")) {
			error = (CoreError)eventData.get("error");
		}
		return error;
	}
}
