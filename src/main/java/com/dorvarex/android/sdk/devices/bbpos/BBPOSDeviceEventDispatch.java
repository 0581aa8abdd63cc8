/*
 * Connects a card reader's controller library to the SDK's listeners. A lazily created instance
 * registers itself as the listener for the main controller, its SPoC callbacks and the OTA
 * controller. sendCommand and sendOTACommand look up a controller method by name through
 * reflection and call it on a new thread, once that thread takes the single permit of a fair
 * semaphore. Most device callbacks go through fireDeviceEvent, which hands that permit back,
 * records the event name and calls the listeners registered under that name while holding a fair
 * lock. The listener map, lock, semaphore and controllers are static, so they are shared by every
 * instance and outlive resetController.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithThreeParams;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BBPOS specific event dispatching to the SDKs framework 
 */
public class BBPOSDeviceEventDispatch implements BBDeviceController.BBDeviceControllerListener, BBDeviceOTAController.BBDeviceOTAControllerListener, BBDeviceController.BBDeviceControllerSPoCListener
{
	/**
	 * One logger for the class, tagged with this context and the device type.
	 */
	private static LogStream log = LogStream.withContext("BBPOSDeviceEventDispatch").withType("device");
	/**
	 * Name of the most recent event passed to fireDeviceEvent. It is written while reentrantLock
	 * is held and read by getLastEvent without it, and it is set even when no listener is
	 * registered.
	 */
	private static String lastEvent;
	/**
	 * Created on the first getInstance call and replaced only by resetController.
	 */
	private static BBPOSDeviceEventDispatch instance;
	/**
	 * Set by the constructor and set to null by releaseController. Because releaseController
	 * leaves instance in place, getController returns null after a release until resetController
	 * runs.
	 */
	private static BBDeviceController bbDeviceController;
	private static BBDeviceOTAController bbOTADeviceController;
	
	/**
	 * Maps an event name to its listeners, each one unique by equals. The listener's interface
	 * type, checked at fire time, decides how it is called. Every access goes through
	 * reentrantLock.
	 */
	private static HashMap<String, ArrayList<Object>> specificEventListeners = new HashMap<String, ArrayList<Object>>();
	/**
	 * A fair lock, so subscribe, unsubscribe and fire calls that wait get it in arrival order.
	 */
	private static ReentrantLock reentrantLock = new ReentrantLock(true);
	/**
	 * A single permit allows one command in flight. A command thread takes it before invoking the
	 * controller. fireDeviceEvent, killCommand or a failed invocation gives it back. Fairness lets
	 * waiting command threads proceed in the order they called acquire.
	 */
	private static Semaphore commandInOperationLock = new Semaphore(1, true);
	/**
	 * The latest Bluetooth scan list. Each new result replaces it, so only the last list received
	 * in a 5000 ms window is reported.
	 */
	private List<BluetoothDevice> availableBTReaders ;
	/**
	 * Non-null from the first scan result of a window until the delayed report has run.
	 */
	private Handler waitForAvailableBTReadersTimer;
	
	/**
	 * Reads lastEvent without the lock, so a caller may briefly see the previous value while
	 * another thread is firing.
	 */
	public static String getLastEvent()
	{
		return lastEvent;
	}
	
	/**
	 * Passes this object as the callback target for the main controller, its SPoC listener and the
	 * OTA controller, and turns both libraries' debug logging off. Every event described below
	 * reaches this object only after this constructor has run.
	 */
	private BBPOSDeviceEventDispatch()
	{
		bbDeviceController = BBDeviceController.getInstance(SDKManager.getAppContext(), this);
		bbDeviceController.setSPoCListener(this);
		BBDeviceController.setDebugLogEnabled(false);
		bbOTADeviceController = BBDeviceOTAController.getInstance(SDKManager.getAppContext(), this);
		BBDeviceOTAController.setDebugLogEnabled(false);

	}
	
	/**
	 * Creates the instance on the first call. Later calls return the same object until
	 * resetController replaces it.
	 */
	public static BBPOSDeviceEventDispatch getInstance()
	{
		if ( instance == null )
		{
			instance = new BBPOSDeviceEventDispatch();
		}

		
		return instance;
	}
	
	/**
	 * @return The BBDeviceController used to communicate with the BBPOS device
	 */
	public static BBDeviceController getController()
	{
		// Called only to make sure the constructor has run and bbDeviceController is set the first
		// time. It does not recreate a controller that releaseController has set to null.
		BBPOSDeviceEventDispatch.getInstance();
		return bbDeviceController;
	}

	/**
	 * Send a command to the BBPOS device
	 * @param commandName The name of the command
	 * @param params  Parameters for the command
	 */
	public void sendCommand(final String commandName, final Object... params ) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		//bbDeviceController is the BBPOS BBDeviceController object used to control our SDk
		
		Thread userActivity = new Thread( new Runnable() {
			// Runs on its own thread, so the caller never blocks on the permit, and failures reach
			// only the log.
			public void run() {
				try{
					// Blocks until the previous command's permit comes back. After a successful
					// invoke the permit stays taken, and only a later device event, killCommand or
					// a failure frees it for the next queued command.
					commandInOperationLock.acquire();
					log.verbose("bbposDeviceEventDisplatch-->thread "+android.os.Process.myTid()+"'s turn-->sendCommand '"+commandName+"'");
					
					Method method ;
					// A null or empty argument list selects the method that takes no parameters.
					if ( params == null || params.length == 0 ) {
						method = bbDeviceController.getClass().getMethod(commandName);
					} else {
						// getMethod matches the declared parameter types exactly. The varargs
						// arrive boxed, so Integer and Boolean are mapped back to int and boolean.
						// For example, arguments (5, true, "a") look up a method taking (int,
						// boolean, String).
						Class<?>[] paramTypes = new Class<?>[params.length];
						for ( int i=0; i<params.length; i++ ) {							
							
							// A null argument leaves its type slot null. The String check relies
							// on the JVM name of a String array, which contains that text. Any
							// other argument uses its exact runtime class, so its class must equal
							// the declared parameter type for the lookup to succeed.
							if ( params[i] == null ) {
								//ignore which is already intialized as null at the beginning
							} else if(params[i].getClass().getName().contains("Ljava.lang.String")){
							    //String array type issue
								paramTypes[i] = String[].class;

							}else if(params[i].getClass().getName().equals("java.lang.Integer")){
								//int type issue
								paramTypes[i] = int.class;
								
							}else if(params[i].getClass().getName().equals("java.lang.Boolean")){
								//boolen type issue
								paramTypes[i] = boolean.class;
								
							}else{
								paramTypes[i] = params[i].getClass();
							}
						}
						
						// Throws NoSuchMethodException when no public method has exactly this name
						// and these parameter types; the catch below handles it.
						method = bbDeviceController.getClass().getMethod( commandName, paramTypes );
					}
					// The return value is discarded. Results arrive later through the callbacks
					// below, and those callbacks give the permit back.
					method.invoke(bbDeviceController, params);					
				}catch(Exception exception){
					// Any lookup, access or invocation failure is logged, and the permit is
					// returned so the next command is not stuck. An InterruptedException means
					// acquire never obtained the permit, so releasing in that case would add a
					// second permit.
					log.exception(exception);
					if ( !(exception instanceof InterruptedException) )
						commandInOperationLock.release();
				}
			}
		});
		// Returns at once. The throws clause is never triggered by the lookup here, because the
		// thread catches everything.
		userActivity.start();
	} 
	
	/**
	 * Ignores commandName and always adds a permit. Semaphore.release adds one even when none is
	 * taken, so calling this while no command holds the permit would let two commands run at once.
	 */
	public void killCommand(String commandName){
		commandInOperationLock.release();
	}
	
	/**
	 * The first subscription for a name creates its list. A listener already in the list, by
	 * equals, is not added again, and the put re-stores the same list.
	 */
	public void subscribeSpecificEvent(String description, Object listener)
	{
		reentrantLock.lock();
		
		ArrayList<Object> listeners = specificEventListeners.get(description); 
		if ( listeners == null )
			listeners = new ArrayList<Object>(); 
		if ( !listeners.contains(listener))
			listeners.add(listener);
		specificEventListeners.put(description, listeners);
		
		reentrantLock.unlock();
	}
	
	/**
	 * Removes the listener by equals. An unknown name or listener changes nothing, and a list
	 * emptied this way stays in the map, which fireDeviceEvent treats the same as no listeners.
	 */
	public void unsubscribeSpecificEvent(String evtDescription,
			Object handler) {
		reentrantLock.lock();
		ArrayList<Object> all = specificEventListeners.get(evtDescription); 
		if ( all == null ) {
			// The lock must also be released on this early return, or every later subscribe and
			// fire would block.
			reentrantLock.unlock();
			return;
		}
		if ( all.contains(handler) )
			all.remove(handler);
		reentrantLock.unlock();
	}
	
	/**
	 * Fire a specific event with its description and parameters.
	 * @param eventDescription Description of the event, used to look up its listeners
	 * @param params Event parameters 
	 */
	private void fireDeviceEvent(String eventDescription, Object... params )
	{
		// The permit is given back first, for every fired event, solicited or not, but never beyond
		// one. Any device answer lets the next queued command proceed, even an answer with no
		// registered listener.
		synchronized (commandInOperationLock) {
			// Checking and releasing inside the monitor stops two fire calls from both seeing zero
			// and releasing twice. Semaphore's own acquire does not use this monitor, so command
			// threads are not blocked by it.
			if ( commandInOperationLock.availablePermits() == 0 )
				commandInOperationLock.release();
		}
		// The lock stays held while the listeners run. A listener may subscribe or unsubscribe on
		// the same thread, because the lock is reentrant, but other threads wait until every
		// listener returns.
		reentrantLock.lock();
		log.verbose("bbposDeviceEventDispatch-->fireDeviceEvent-->Thread "+android.os.Process.myTid() +" proceeding for "+eventDescription);
		
		try
		{
			// Recorded before the lookup, so events with no listener still update it.
			lastEvent = eventDescription;
			ArrayList<Object> specificEvents = specificEventListeners.get(eventDescription);
			
			if ( specificEvents != null && specificEvents.size() > 0 )
			{
				log.verbose("Found listener for event " + eventDescription + " with " + specificEvents.size() + " listeners");
				
				// Iterates over a copy, so a listener that unsubscribes or subscribes during its
				// own callback does not change the list being walked.
				for (Object eventHandler : new ArrayList<Object>(specificEvents))
				{
					try
					{
						// The first matching interface in this order wins, so a listener
						// implementing several gets one call. Single-parameter forms receive only
						// params[0]. A parameterless event makes params[0] throw, as does an
						// argument that is not a MeaningfulError, and the catch below logs it. For
						// example, onReturnCheckCardResult fires two values: a one-parameter
						// listener gets the result only, a two-parameter one gets both, and a
						// three-parameter one logs an error.
						if ( eventHandler instanceof GenericEventListener )
							((GenericEventListener)eventHandler).onEvent();
						else if ( eventHandler instanceof MeaningfulErrorListener )
							((MeaningfulErrorListener)eventHandler).onError((MeaningfulError)params[0]);
						else if ( eventHandler instanceof GenericEventListenerWithParam )
							((GenericEventListenerWithParam)eventHandler).onEvent(params[0]);
						else if ( eventHandler instanceof GenericEventListenerWithTwoParams )
						{
							// Needs exactly two values. Firing with one or three values logs an
							// error, and the listener is skipped.
							if ( params.length == 2 )
								((GenericEventListenerWithTwoParams)eventHandler).onEvent(params[0], params[1]);
							else
								log.error( "Could not fire completionEvent " 
										   + eventDescription 
										   + ".  Expected two parameters." );
						}
						else if ( eventHandler instanceof GenericEventListenerWithThreeParams )
						{
							// Needs exactly three values. For example, the four values from
							// onReturnPowerOnIccResult reach a listener of this type only as this
							// logged error.
							if ( params.length == 3 )
								((GenericEventListenerWithThreeParams)eventHandler).onEvent(params[0], params[1], params[2]);
							else
								log.error( "Could not fire completionEvent " 
										   + eventDescription 
										   + ".  Expected three parameters." );
						}
						else
						{
							// The listener type matched none of the interfaces above, so it is
							// skipped, and the listeners after it still run.
							log.error( "Could not fire completionEvent " 
									   + eventDescription 
									   + ".  Unexpected listener type " 
									   + eventHandler.getClass().getName() );
						}

					}
					catch (Exception e)
					{
						// Catches the failure of one listener so the remaining listeners are still
						// called.
						log.exception(e);
					}
				}
			}
			else
			{
				log.verbose("No listener registered for event " + eventDescription);
			}
		}
		catch (Exception e)
		{
			// Catches failures outside a single listener call, such as the map lookup.
			log.exception(e);
			log.error("fireDeviceEvent: Unable to invoke completionEvent " 
					  + eventDescription 
					  + ".  Possible parameter number mismatch?");
		}
		// Releases the lock only after every listener has returned.
		reentrantLock.unlock();
	}
	/**
	 * Works like sendCommand but targets the OTA controller. It takes the same semaphore, so OTA
	 * and regular commands wait in one queue and cannot overlap.
	 */
	public void sendOTACommand(final String commandName, final Object... params ) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		//bbOTADeviceController is the BBPOS BBDeviceOTAController object used for OTA operations
		
		Thread userActivity = new Thread( new Runnable() {
			public void run() {
				try{
					// Competes for the same single permit as sendCommand's threads.
					commandInOperationLock.acquire();
					log.verbose("bbposDeviceEventDisplatch-->thread "+android.os.Process.myTid()+"'s turn-->sendCommand '"+commandName+"'");
					
					Method method ;
					if ( params == null || params.length == 0 ) {
						method = bbOTADeviceController.getClass().getMethod(commandName);
					} else {
						// Uses the same boxed-to-primitive and String-array type mapping as
						// sendCommand, so the same exact-type rule applies.
						Class<?>[] paramTypes = new Class<?>[params.length];
						for ( int i=0; i<params.length; i++ ) {							
							
							if ( params[i] == null ) {
								//ignore which is already intialized as null at the beginning
							} else if(params[i].getClass().getName().contains("Ljava.lang.String")){
							    //String array type issue
								paramTypes[i] = String[].class;

							}else if(params[i].getClass().getName().equals("java.lang.Integer")){
								//int type issue
								paramTypes[i] = int.class;
								
							}else if(params[i].getClass().getName().equals("java.lang.Boolean")){
								//boolen type issue
								paramTypes[i] = boolean.class;
								
							}else{
								paramTypes[i] = params[i].getClass();
							}
						}
						method = bbOTADeviceController.getClass().getMethod( commandName, paramTypes );
					}
					// The permit stays taken after a successful call until an OTA or other device
					// event frees it.
					method.invoke(bbOTADeviceController, params);					
				}catch(Exception exception){
					// Same release rule as sendCommand. An interrupted acquire holds no permit, so
					// nothing is released for it.
					log.exception(exception);
					if ( !(exception instanceof InterruptedException) )
						commandInOperationLock.release();
				}
			}
		});
		userActivity.start();
	}

	/* BEGIN CALLBACKS FROM BBPOS BBDeviceController */

	@Override
	public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {
		// Logs the mode as a structured reader event before listeners see it.
		HashMap<String, Object> logValue = new HashMap<>();
		logValue.put("descriptor", TransactionSequenceState.READER_EVENT.getValue());
		logValue.put("checkCardMode", checkCardMode.toString());
		log.debugWithParams("onWaitingForCard", logValue);
		fireDeviceEvent("onWaitingForCard", checkCardMode);
		
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		log.trace();
		fireDeviceEvent("onWaitingReprintOrPrintNext");
		
	}

	@Override
	public void onBTReturnScanResults(List<BluetoothDevice> bluetoothDevices) {
		log.trace(bluetoothDevices);
		// Only the most recent list is kept. Earlier lists in the same window are dropped.
		availableBTReaders = bluetoothDevices;
		// collect scan results for a while before reporting them
		if( waitForAvailableBTReadersTimer == null || !waitForAvailableBTReadersTimer.hasMessages(0)) {
			// Bound to the main looper, so the report and its fireDeviceEvent call run on the UI
			// thread.
			waitForAvailableBTReadersTimer = new Handler(Looper.getMainLooper());
			// Example: scan results at 0 s, 2 s and 4 s produce one report at 5 s carrying the 4 s
			// list. A result at 6 s opens a new window.
			waitForAvailableBTReadersTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					fireDeviceEvent("onBTReturnScanResults", availableBTReaders);
					// Cleared so the next window starts empty.
					availableBTReaders = null;
					waitForAvailableBTReadersTimer.removeCallbacksAndMessages(null);
					// Setting the handler to null lets the next scan result open a new window.
					waitForAvailableBTReadersTimer =  null;
				}
			}, 5000);
		}
	}

	@Override
	public void onBTScanTimeout() {
		log.trace();
		// Like most callbacks below, it traces and then fires under its own method name, which
		// also returns the command permit.
		fireDeviceEvent("onBTScanTimeout");		
	}

	@Override
	public void onBTScanStopped() {
		log.trace();
		fireDeviceEvent("onBTScanStopped");	
	}

	@Override
	public void onBTConnected(BluetoothDevice bluetoothDevice) {
		log.trace(bluetoothDevice);
		// The connected device is the single parameter, so one-parameter listeners receive it.
		fireDeviceEvent("onBTConnected", bluetoothDevice);		
	}

	@Override
	public void onBTDisconnected() {
		log.trace();
		fireDeviceEvent("onBTDisconnected");
	}

	@Override
	public void onUsbConnected() {
		log.trace();
		fireDeviceEvent("onUsbConnected");
	}

	@Override
	public void onUsbDisconnected() {
		log.trace();
		fireDeviceEvent("onUsbDisconnected");		
	}

	@Override
	public void onSerialConnected() {
		log.trace();
		fireDeviceEvent("onSerialConnected");	
	}

	@Override
	public void onSerialDisconnected() {
		log.trace();
		fireDeviceEvent("onSerialDisconnected");
	}

	@Override
	public void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult,
										Hashtable<String, String> decodeData) {

		HashMap<String, Object> logValue = new HashMap<>();
		logValue.put("descriptor", TransactionSequenceState.READER_EVENT.getValue());
		logValue.put("checkCardResult", checkCardResult.toString());
		log.debugWithParams("onReturnCheckCardResult", logValue);

		// Fires the card-check result and decoded data as two parameters.
		fireDeviceEvent("onReturnCheckCardResult", checkCardResult, decodeData);
		
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isValid) {
		log.trace(isValid);
		// The boolean is boxed to Boolean through varargs.
		fireDeviceEvent("onReturnCancelCheckCardResult", isValid);		
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
		log.trace("hashtable",deviceInfoData);
		fireDeviceEvent("onReturnDeviceInfo", deviceInfoData);		
	}

	@Override
	public void onReturnTransactionResult(BBDeviceController.TransactionResult transactionResult) {
		// Not traced before firing.
		fireDeviceEvent("onReturnTransactionResult", transactionResult);
	}

	@Override
	public void onReturnBatchData(String tlv) {
		log.trace();
		fireDeviceEvent("onReturnBatchData", tlv);		
	}

	@Override
	public void onReturnReversalData(String tlv) {
		log.trace();
		fireDeviceEvent("onReturnReversalData", tlv);
	}

	@Override
	public void onReturnAmountConfirmResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnAmountConfirmResult", isSuccess);		
	}

	@Override
	public void onReturnPinEntryResult(BBDeviceController.PinEntryResult entryResult,
			Hashtable<String, String> decodeData) {
		log.trace("pinEntryResult",entryResult);
		// Two parameters: the entry result, then the decoded data.
		fireDeviceEvent("onReturnPinEntryResult", entryResult, decodeData);		
	}

	@Override
	public void onReturnPrintResult(BBDeviceController.PrintResult printResult) {
		log.trace(printResult);
		fireDeviceEvent("onReturnPrintResult", printResult);		
	}

	@Override
	public void onReturnAccountSelectionResult(
			BBDeviceController.AccountSelectionResult accountSelectionResult, int accountType) {
		log.trace(accountSelectionResult, accountType);
		// accountType is boxed to Integer, and listeners get it as the second parameter.
		fireDeviceEvent("onReturnAccountSelectionResult", accountSelectionResult, accountType);				
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> decodeData) {
		log.trace(decodeData);
		fireDeviceEvent("onReturnAmount", decodeData);				
	}

	@Override
	public void onReturnUpdateAIDResult(
			Hashtable<String, BBDeviceController.TerminalSettingStatus> statusData) {
		log.trace(statusData);
		fireDeviceEvent("onReturnUpdateAIDResult", statusData);						
	}

	@Override
	public void onReturnUpdateGprsSettingsResult(boolean isSuccess,
			Hashtable<String, BBDeviceController.TerminalSettingStatus> statusData) {
		log.trace(isSuccess, statusData);
		// Two parameters, so a listener registered for this name needs the two-parameter interface
		// to receive statusData.
		fireDeviceEvent("onReturnUpdateGprsSettingsResult", isSuccess, statusData);						
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(
			BBDeviceController.TerminalSettingStatus terminalSettingStatus) {
		log.trace(terminalSettingStatus);
		fireDeviceEvent("onReturnUpdateTerminalSettingResult", terminalSettingStatus);						
	}

	@Override
	public void onReturnUpdateWiFiSettingsResult(boolean isSuccess,
			Hashtable<String, BBDeviceController.TerminalSettingStatus> statusData) {
		log.trace(isSuccess, statusData);
		fireDeviceEvent("onReturnUpdateWiFiSettingsResult", isSuccess, statusData);						
	}

	@Override
	public void onReturnReadAIDResult(Hashtable<String, Object> decodeData) {
		log.trace(decodeData);
		fireDeviceEvent("onReturnReadAIDResult", decodeData);						
	}

	@Override
	public void onReturnReadGprsSettingsResult(boolean isSuccess,
			Hashtable<String, Object> decodeData) {
		log.trace(isSuccess, decodeData);
		// The success flag goes first and the decoded table second, as with the other read and
		// update setting callbacks.
		fireDeviceEvent("onReturnReadGprsSettingsResult", isSuccess, decodeData);						
	}

	@Override
	public void onBTRequestPairing() {
		log.trace();
		fireDeviceEvent("onBTRequestPairing");		
	}

	@Override
	public void onReturnRemoveCAPKResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnRemoveCAPKResult", isSuccess);		
	}

	@Override
	public void onDeviceDisplayingPrompt() {
		log.trace();
		fireDeviceEvent("onDeviceDisplayingPrompt");		
	}

	@Override
	public void onRequestKeypadResponse() {
		log.trace();
		fireDeviceEvent("onRequestKeypadResponse");		
	}

	@Override
	public void onReturnDisplayPromptResult(BBDeviceController.DisplayPromptResult result) {
		log.trace(result);
		fireDeviceEvent("onReturnDisplayPromptResult", result);
	}

	@Override
	public void onReturnFunctionKey(BBDeviceController.FunctionKey result) {
		log.trace(result);
		fireDeviceEvent("onReturnFunctionKey", result);
	}

	@Override
	public void onReturnReadTerminalSettingResult(
			Hashtable<String, Object> decodeData) {
		log.trace(decodeData);
		fireDeviceEvent("onReturnReadTerminalSettingResult", decodeData);		
	}

	@Override
	public void onReturnReadWiFiSettingsResult(boolean isSuccess,
			Hashtable<String, Object> decodeData) {
		log.trace(isSuccess, decodeData);
		fireDeviceEvent("onReturnReadWiFiSettingsResult", isSuccess, decodeData);		
	}

	@Override
	public void onReturnEnableAccountSelectionResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnEnableAccountSelectionResult", isSuccess);
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnEnableInputAmountResult", isSuccess);		
	}

	@Override
	public void onReturnCAPKList(List<CAPK> list) {
		log.trace(list);
		// The CAPK list is passed as one parameter.
		fireDeviceEvent("onReturnCAPKList", list);
	}

	@Override
	public void onReturnCAPKDetail(CAPK entity) {
		log.trace(entity);
		fireDeviceEvent("onReturnCAPKDetail", entity);
	}

	@Override
	public void onReturnCAPKLocation(String info) {
		log.trace(info);
		fireDeviceEvent("onReturnCAPKLocation", info);
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnUpdateCAPKResult", isSuccess);
	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> data) {
		log.trace(data);
		fireDeviceEvent("onReturnEmvReportList", data);
	}

	@Override
	public void onReturnEmvReport(String reportData) {
		log.trace(reportData);
		fireDeviceEvent("onReturnEmvReport", reportData);
	}

	@Override
	public void onReturnDisableAccountSelectionResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnDisableAccountSelectionResult", isSuccess);		
	}

	@Override
	public void onReturnDisableInputAmountResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnDisableInputAmountResult", isSuccess);		
	}

	@Override
	public void onReturnPhoneNumber(BBDeviceController.PhoneEntryResult result, String phoneNumber) {
		log.trace(result, phoneNumber);
		// Two parameters, the entry result first and the number second.
		fireDeviceEvent("onReturnPhoneNumber", result, phoneNumber);
		
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
		log.trace(isSuccess);
		// Only the flag is traced. cardData goes only to listeners, as the second parameter.
		fireDeviceEvent("onReturnEmvCardDataResult", isSuccess, cardData);		
	}

	@Override
	public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
		log.trace(isSuccess);
		// Only the flag is traced. The card number reaches listeners as the second parameter.
		fireDeviceEvent("onReturnEmvCardNumber", isSuccess, cardNumber);		
	}

	@Override
	public void onReturnEncryptPinResult(boolean isSuccess,
			Hashtable<String, String> decodeData) {
		log.trace(isSuccess);
		// Only the flag is traced. The decoded table is the second parameter.
		fireDeviceEvent("onReturnEncryptPinResult", isSuccess, decodeData);				
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess,
			Hashtable<String, String> decodeData) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnEncryptDataResult", isSuccess, decodeData);				
	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean isSuccess,
			Hashtable<String, String> decodeData) {
		log.trace(isSuccess, decodeData);
		fireDeviceEvent("onReturnInjectSessionKeyResult", isSuccess, decodeData);				
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn,
			String atr, int atrLength) {
		log.trace(isSuccess, ksn, atr, atrLength);
		// Four values are fired, more than any listener interface takes. One-parameter listeners
		// get only isSuccess, and two- or three-parameter listeners log a count error.
		fireDeviceEvent("onReturnPowerOnIccResult", isSuccess, ksn, atr, atrLength);				
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnPowerOffIccResult", isSuccess);
	}

	@Override
	public void onReturnApduResult(boolean isSuccess,
			Hashtable<String, Object> decodeData) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnApduResult", isSuccess, decodeData);
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> applications) {
		// Fired without tracing, with the application list as the single parameter.
		fireDeviceEvent("onRequestSelectApplication", applications);				
	}

	@Override
	public void onRequestSetAmount() {
		fireDeviceEvent("onRequestSetAmount");	
		
	}

	@Override
	public void onRequestPinEntry(BBDeviceController.PinEntrySource pinEntrySource) {
		// Fired without tracing.
		fireDeviceEvent("onRequestPinEntry", pinEntrySource);	
		
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		log.trace();
		fireDeviceEvent("onRequestOnlineProcess", tlv);		
	}

	@Override
	public void onRequestTerminalTime() {
		log.trace();
		fireDeviceEvent("onRequestTerminalTime");		
	}

	@Override
	public void onRequestDisplayText(BBDeviceController.DisplayText displayText, String text) {
		// Two parameters: the display text kind and the text itself.
		fireDeviceEvent("onRequestDisplayText", displayText, text);	
	
	}

	@Override
	public void onRequestDisplayAsterisk(int numOfAsterisk) {
		// The count is boxed to Integer.
		fireDeviceEvent("onRequestDisplayAsterisk", numOfAsterisk);	
		
	}

	@Override
	public void onRequestDisplayLEDIndicator(BBDeviceController.ContactlessStatus contactlessStatus) {
		log.trace(contactlessStatus);
		fireDeviceEvent("onRequestDisplayLEDIndicator", contactlessStatus);		
	}

	@Override
	public void onRequestProduceAudioTone(BBDeviceController.ContactlessStatusTone contactlessStatusTone) {
		log.trace(contactlessStatusTone);
		fireDeviceEvent("onRequestProduceAudioTone", contactlessStatusTone);		
	}

	@Override
	public void onRequestClearDisplay() {
		log.trace();
		fireDeviceEvent("onRequestClearDisplay");		
	}

	@Override
	public void onRequestFinalConfirm() {
		log.trace();
		fireDeviceEvent("onRequestFinalConfirm");
		
	}

	@Override
	public void onRequestPrintData(int index, boolean isReprint) {
		log.trace(index, isReprint);
		// index and isReprint become the first and second parameters.
		fireDeviceEvent("onRequestPrintData", index, isReprint);		
	}

	@Override
	public void onPrintDataCancelled() {
		log.trace();
		fireDeviceEvent("onPrintDataCancelled");		
	}

	@Override
	public void onPrintDataEnd() {
		log.trace();
		fireDeviceEvent("onPrintDataEnd");
	}

	@Override
	public void onBatteryLow(BBDeviceController.BatteryStatus batteryStatus) {
		log.trace(batteryStatus);
		fireDeviceEvent("onBatteryLow", batteryStatus);		
	}

	@Override
	public void onAudioDevicePlugged() {
		log.trace();
		fireDeviceEvent("onAudioDevicePlugged");		
	}

	@Override
	public void onAudioDeviceUnplugged() {
		log.trace();
		fireDeviceEvent("onAudioDeviceUnplugged");
	}

	@Override
	public void onError(BBDeviceController.Error err, String message) {
		// The message is appended straight after the error name with no separator, and only when
		// it is not empty.
		log.errorWithParams("Device Error " + err.toString()+ (!TextUtils.isEmpty(message) ? message : ""),
				"descriptor", TransactionSequenceState.READER_ERROR_OR_CANCELLATION.getValue());
		// Fires two values, the error and the message. onSPoCError fires under the same name with
		// one string, so listeners for this name can receive either form.
		fireDeviceEvent("onError", err, message);		
	}

	@Override
	public void onSessionInitialized() {
		log.trace();
		fireDeviceEvent("onSessionInitialized");
	}

	@Override
	public void onSessionError(BBDeviceController.SessionError err, String message) {
		log.errorWithParams("SessionError", err.toString(), "Message", message);
		// Traced with its error and message, then fired as two parameters.
		fireDeviceEvent("onSessionError", err, message);
	}

	@Override
	public void onAudioAutoConfigProgressUpdate(double percent) {
		log.trace(percent);
		// The double is boxed. Every progress update is fired separately, and each one hands back
		// the command permit.
		fireDeviceEvent("onAudioAutoConfigProgressUpdate", percent);
	}

	@Override
	public void onAudioAutoConfigCompleted(boolean isSuccess, String message) {
		log.trace(isSuccess, message);
		fireDeviceEvent("onAudioAutoConfigCompleted", isSuccess, message);
	}

	@Override
	public void onAudioAutoConfigError(BBDeviceController.AudioAutoConfigError err) {
		log.error(err.toString());
		// Logged at error level, then fired with the error as the single parameter.
		fireDeviceEvent("onAudioAutoConfigError", err);
	}

	@Override
	public void onNoAudioDeviceDetected() {
		log.trace();
		fireDeviceEvent("onNoAudioDeviceDetected");
	}

	@Override
	public void onDeviceHere(boolean isHere) {
		log.trace(isHere);
		fireDeviceEvent("onDeviceHere", isHere);
	}

	@Override
	public void onPowerDown() {
		log.trace();
		fireDeviceEvent("onPowerDown");
	}

	@Override
	public void onPowerButtonPressed() {
		log.trace();
		fireDeviceEvent("onPowerButtonPressed");
	}
	
	@Override
	public void onEnterStandbyMode() {
		log.trace();
		fireDeviceEvent("onEnterStandbyMode");
	}

	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> nfcDataExchangeResult) {
		log.trace(isSuccess, nfcDataExchangeResult);
		fireDeviceEvent("onReturnNfcDataExchangeResult", isSuccess, nfcDataExchangeResult);		
	}
	@Override
	public void onReturnNfcDetectCardResult(BBDeviceController.NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> decodeData) {
		log.trace(nfcDetectCardResult, decodeData);
		// Two parameters: the detection result, then the decoded table.
		fireDeviceEvent("onReturnNfcDetectCardResult", nfcDetectCardResult, decodeData);		
	}
	
	@Override
	public void onReturnControlLEDResult(boolean isSuccess, String errorMessage) {
		log.trace(isSuccess, errorMessage);
		fireDeviceEvent("onReturnControlLEDResult", isSuccess, errorMessage);		
	}

	@Override
	public void onReturnVasResult(BBDeviceController.VASResult vasResult, Hashtable<String, Object> decodeData) {
		log.trace(vasResult, decodeData);
		// Two parameters: the VAS result, then the decoded table.
		fireDeviceEvent("onReturnVasResult", vasResult, decodeData);
	}

	@Override
	public void onRequestStartEmv() {
        log.trace();
		fireDeviceEvent("onRequestStartEmv");
	}

	@Override
	public void onBarcodeReaderConnected() {
        log.trace();
		fireDeviceEvent("onBarcodeReaderConnected");
	}

	@Override
	public void onBarcodeReaderDisconnected() {
        log.trace();
		fireDeviceEvent("onBarcodeReaderDisconnected");
	}

	@Override
	public void onReturnBarcode(String barcodeData) {
        log.trace(barcodeData);
		// The barcode string is the single parameter.
		fireDeviceEvent("onReturnBarcode", barcodeData);
	}

	/* END CALLBACKS FROM BBPOS BBDeviceController */

	public static void releaseController() {
		// Needs a live controller; resetController checks for null before calling. Audio mode
		// stops audio, Bluetooth mode stops scanning and disconnects, and other modes go straight
		// to release.
		if(bbDeviceController.getConnectionMode() == BBDeviceController.ConnectionMode.AUDIO){
			bbDeviceController.stopAudio();
		}
		else if(bbDeviceController.getConnectionMode() == BBDeviceController.ConnectionMode.BLUETOOTH){
			bbDeviceController.stopBTScan();
			bbDeviceController.disconnectBT();
		}
		// Released before the field is set to null. The instance keeps existing, so getInstance
		// will not build a new controller.
		bbDeviceController.releaseBBDeviceController();
		bbDeviceController = null;
	}

	public static void resetController() {
		// A controller already released by releaseController is not released again.
		if (bbDeviceController != null) {
			releaseController();
		}
		// The new instance obtains the controllers again in its constructor. The listener map,
		// lock and semaphore are static, so subscriptions and any taken permit carry over.
		instance = new BBPOSDeviceEventDispatch();
	}

	@Override
	public void onReturnRemoteKeyInjectionResult(BBDeviceOTAController.OTAResult result, String message) {
		log.trace(result, message);
		// Two parameters: the OTA result, then the message. The other OTA result callbacks below
		// use the same layout.
		fireDeviceEvent("onReturnRemoteKeyInjectionResult", result, message);	
	}

	@Override
	public void onReturnRemoteFirmwareUpdateResult(BBDeviceOTAController.OTAResult result, String message) {
		log.trace(result, message);
		fireDeviceEvent("onReturnRemoteFirmwareUpdateResult", result, message);	
	}

	@Override
	public void onReturnRemoteConfigUpdateResult(BBDeviceOTAController.OTAResult result, String message) {
		log.trace(result, message);
		fireDeviceEvent("onReturnRemoteConfigUpdateResult", result, message);	
	}

	@Override
	public void onReturnLocalFirmwareUpdateResult(BBDeviceOTAController.OTAResult result, String message) {
		log.trace(result, message);
		fireDeviceEvent("onReturnLocalFirmwareUpdateResult", result, message);	
	}

	@Override
	public void onReturnLocalConfigUpdateResult(BBDeviceOTAController.OTAResult result, String message) {
		log.trace(result, message);
		fireDeviceEvent("onReturnLocalConfigUpdateResult", result, message);	
	}

	@Override
	public void onReturnOTAProgress(double percent) {
		log.trace(percent);
		// OTA progress is fired once per update, each time handing back the permit.
		fireDeviceEvent("onReturnOTAProgress", percent);	
	}

	@Override
	public void onReturnTargetVersionResult(BBDeviceOTAController.OTAResult result, Hashtable<String, String> targetInfo) {
		log.trace(result, targetInfo);
		fireDeviceEvent("onReturnTargetVersionResult", result, targetInfo);	
	}

	@Override
	public void onReturnTargetVersionListResult(BBDeviceOTAController.OTAResult result, List<Hashtable<String, String>> targetInfoList, String retailer) {
		log.trace(result, targetInfoList, retailer);
		// Three values, the only OTA event a three-parameter listener can receive in full.
		fireDeviceEvent("onReturnTargetVersionListResult", result, targetInfoList, retailer);	
	}

	@Override
	public void onReturnSetTargetVersionResult(BBDeviceOTAController.OTAResult result, String message) {
		log.trace(result, message);
		fireDeviceEvent("onReturnSetTargetVersionResult", result, message);	
	}

	@Override
	public void onReturnSetPinPadButtonsResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnSetPinPadButtonsResult", isSuccess);	
	}

	@Override
	public void onReturnSetPinPadOrientationResult(boolean isSuccess) {
		log.trace(isSuccess);
		fireDeviceEvent("onReturnSetPinPadOrientationResult", isSuccess);	
	}

	@Override
	public void onReturnUpdateDisplaySettingsProgress(double percentage) {
		log.trace(percentage);
		fireDeviceEvent("onReturnUpdateDisplaySettingsProgress", percentage);	
	}

	@Override
	public void onReturnUpdateDisplaySettingsResult(boolean isResetSuccess, String errorMessage) {
		log.trace(isResetSuccess, errorMessage);
		fireDeviceEvent("onReturnUpdateDisplaySettingsResult", isResetSuccess, errorMessage);	
	}

	@Override
	public void onReturnUpdateTerminalSettingsResult(Hashtable<String, BBDeviceController.TerminalSettingStatus> statusData) {
		log.trace(statusData);
		// Update status table fired as the single parameter under a name that differs from
		// onReturnUpdateTerminalSettingResult.
		fireDeviceEvent("onReturnUpdateTerminalSettingsResult", statusData);	
	}

	@Override
	public void onSPoCError(BBDeviceController.SPoCError err, String message) {
		log.errorWithParams("Device Error " + err.toString()+ (!TextUtils.isEmpty(message) ? message : ""),
				"descriptor", TransactionSequenceState.READER_ERROR_OR_CANCELLATION.getValue());
		// Fires under onError with one joined string, not the error and message separately. A
		// two-parameter onError listener logs a count error for this case, and a one-parameter
		// listener gets the text.
		fireDeviceEvent("onError", err.toString() + (TextUtils.isEmpty(message) ? "" : message));
	}

	@Override
	public void onSPoCSetupSecureSessionCompleted() {
		// Only logged. With no fire, this event does not return the command permit or change
		// lastEvent.
		log.debug("onSPoCSetupSecureSessionCompleted");
	}

	@Override
	public void onSPoCRequestSetupSecureSession() {
		// Only logged, so it releases no permit.
		log.debug("onSPoCRequestSetupSecureSession");
	}

	@Override
	public void onSPoCAttestationInProgress() {
		// Only logged, so it releases no permit.
		log.debug("onSPoCAttestationInProgress");
	}

	@Override
	public void onReturnUpdateDisplayStringResult(boolean isSuccess, String messageError) {
		log.trace(isSuccess, messageError);
		// Two parameters: the flag, then the error message.
		fireDeviceEvent("onReturnUpdateDisplayStringResult", isSuccess, messageError);
	}

	@Override
	public void onReturnReadDisplayStringResult(boolean readSuccess, Hashtable<String, String> messageDetail) {
		log.trace(readSuccess, messageDetail);
		fireDeviceEvent("onReturnReadDisplayStringResult", readSuccess, messageDetail);
	}

	@Override
	public void onReturnReadDisplaySettingsResult(boolean readSuccess, Hashtable<String, Object> decodeData) {
		log.trace(readSuccess, decodeData);
		fireDeviceEvent("onReturnReadDisplaySettingsResult", readSuccess, decodeData);
	}

	@Override
	public void onRequestSelectAccountType() {
		log.trace();
		fireDeviceEvent("onRequestSelectAccountType");
	}

	@Override
	public void onRequestOtherAmount( BBDeviceController.AmountInputType amountInputType) {
		log.trace(amountInputType);
		// The input type is the single parameter.
		fireDeviceEvent("onRequestOtherAmount", amountInputType);
	}

	@Override
	public void onRequestAmountConfirm( Hashtable<String, String> data) {
		log.trace(data);
		// The amount data table is the single parameter.
		fireDeviceEvent("onRequestAmountConfirm", data);
	}

	@Override
	public void onReturnDebugLog(Hashtable<String, Object> decodeData) {
		HashMap<String, Object> logValue = new HashMap<>();
		// Copied into a HashMap for the structured log. The event is not fired, so it does not
		// affect the permit or lastEvent.
		logValue.putAll(decodeData);
		log.debugWithParams("BBPOS Event", logValue);
	}

	@Override
	public void onDeviceReset(boolean couldUpdateAutomatically, BBDeviceController.DeviceResetReason deviceResetReason) {
		log.trace(couldUpdateAutomatically, deviceResetReason);
		// The flag and the reset reason are fired as two parameters.
		fireDeviceEvent("onDeviceReset", couldUpdateAutomatically, deviceResetReason);
	}


	@Override
	public void onSPoCAttestationStart() {
		log.trace();
		// Unlike the SPoC callbacks above, the attestation start, complete and reschedule events
		// are fired and do return the permit.
		fireDeviceEvent("onSPoCAttestationStart");
	}

	@Override
	public void onSPoCAttestationCompleted() {
		log.trace();
		fireDeviceEvent("onSPoCAttestationCompleted");
	}

	@Override
	public void onSPoCAttestationRescheduled() {
		log.trace();
		fireDeviceEvent("onSPoCAttestationRescheduled");
	}


	@Override
	public void onHardwareFunctionalTestResult(int testId, int resultCode, String errorInfo) {
		// Only logged. The test values are not passed on, and no permit is released.
		log.debug("onHardwareFunctionalTestResult");
	}

	@Override
	public void onPowerConnected(BBDeviceController.PowerSource powerSource, BBDeviceController.BatteryStatus batteryStatus) {
		log.debug("onPowerConnected");
		// Two parameters: the power source, then the battery status.
		fireDeviceEvent("onPowerConnected", powerSource, batteryStatus);
	}

	@Override
	public void onPowerDisconnected(BBDeviceController.PowerSource powerSource) {
		log.debug("powerSource");
		// The power source is the single parameter.
		fireDeviceEvent("onPowerDisconnected", powerSource);
	}

	@Override
	public void onDeviceResetAlert(int alertCode) {
		log.debug("onDeviceResetAlert");
		// The alert code is boxed to Integer and fired as the single parameter.
		fireDeviceEvent("onDeviceResetAlert", alertCode);
	}
}
