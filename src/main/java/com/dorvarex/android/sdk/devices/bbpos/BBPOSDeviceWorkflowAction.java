/*
 * Wraps one command sent to the card reader's event dispatch as a single-use action. Its handlers
 * are configured fluently while IDLE and then run by execute, which arms an optional timeout,
 * subscribes the shared battery, error and disconnect handlers, marks the action EXECUTING and
 * sends the command. Completion, notification, error, battery-low, timeout and cancel events all
 * reach dispatch methods that take eventLock and check actionStatus, so only the first event that
 * ends the action has effect. teardown then unsubscribes every subscription and drops the
 * listeners. actionStatus, the listener maps and the timer are shared by all these callbacks and
 * guarded by the one fair reentrant lock.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import android.os.Handler;

import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithThreeParams;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.devices.ActionStatus;
import com.dorvarex.android.sdk.devices.WorkflowAction;
import com.bbpos.bbdevice.BBDeviceController;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The command is sent at most once per instance, because execute refuses any status other than
 * IDLE, and every handler setter below also demands IDLE.
 */
public class BBPOSDeviceWorkflowAction extends WorkflowAction {
    
    private transient LogStream log = LogStream.withContext("BBPOSDeviceWorkflowAction").withType("device");

    /**
     * Name passed to the event dispatch's sendCommand and killCommand; it also labels every log
     * line.
     */
    protected String commandToInvoke;
    /**
     * Passed through unchanged to sendCommand; an empty array when the one-argument constructor is
     * used.
     */
    protected Object[] commandParams;
    /**
     * Delay in milliseconds for the timeout timer; zero or negative leaves the timer unarmed even
     * when a timeout listener is set.
     */
    protected int timeoutInterval;

    protected GenericEventListener timeoutEventListener;
    protected MeaningfulErrorListener unanticipatedErrorListener;
    protected GenericEventListener interruptedListener;
    protected GenericEventListener teardownListener;
    protected GenericEventListenerWithParam<BBDeviceController.BatteryStatus> batteryLowEventListener;

    /**
     * Moves IDLE to EXECUTING in execute, then to COMPLETED (completion, error, timeout, critical
     * battery) or INTERRUPTED (cancel); only EXECUTING lets events reach listeners.
     */
    protected ActionStatus actionStatus = ActionStatus.IDLE;

    /**
     * Fairness hands the lock to waiting threads roughly in arrival order; reentrancy is required
     * because dispatch methods call teardown and dispatchErrorEvent while already holding it.
     */
    protected ReentrantLock eventLock = new ReentrantLock(true);
    /**
     * A java.util.Timer cannot schedule again once cancelled, so this timer serves a single
     * execute.
     */
    protected Timer timeoutTimer = new Timer();
    /**
     * Read by both execute and teardown to decide whether the disconnect handlers are subscribed
     * and unsubscribed, so set it before execute.
     */
    protected boolean suspendDefaultConnectionEventHandlers = false;
    /**
     * Keyed by the reader's error enum; a match here takes precedence over the timeout conversion
     * and the unanticipated listener in dispatchErrorEvent.
     */
    protected HashMap<BBDeviceController.Error, MeaningfulErrorListener> anticipatedErrorListeners = new HashMap<BBDeviceController.Error, MeaningfulErrorListener>();
    /**
     * Values are the proxy listeners actually subscribed, kept so the exact same instances can be
     * unsubscribed on replacement or teardown.
     */
    protected HashMap<String, Object> completionEventListeners = new HashMap<String, Object>();
    /**
     * Same as completionEventListeners, but for events that leave the action running.
     */
    protected HashMap<String, Object> notificationEventListeners = new HashMap<String, Object>();

    /**
     * Varargs with no arguments makes commandParams an empty array rather than null.
     */
    public BBPOSDeviceWorkflowAction(String commandToInvoke) {
        initialize(commandToInvoke);
    }

    public BBPOSDeviceWorkflowAction(String commandToInvoke, Object... commandParams) {
        initialize(commandToInvoke, commandParams);
    }

    private void initialize(String commandToInvoke, Object... commandParams) {
        this.commandToInvoke = commandToInvoke;
        this.commandParams = commandParams;
    }

    public String getCommandToInvoke() {
        return this.commandToInvoke;
    }

    @Override
    public void cancel() {
        // Cancelling works from any status, even IDLE or COMPLETED, and always runs teardown.
        dispatchInterruptionEvent();
    }

    /**
     * Lets the caller react to audio unplug or Bluetooth disconnect itself, typically through
     * onCompletionEvent or onNotificationEvent, instead of having them turned into an error.
     */
    public BBPOSDeviceWorkflowAction handleConnectionEventsManually() {
        suspendDefaultConnectionEventHandlers = true;
        return this;
    }

    /**
     * Registers the same listener for every error in the set; the IDLE check inside each call
     * throws on the first element if the action has started.
     */
    public BBPOSDeviceWorkflowAction onAnticipatedError(EnumSet<BBDeviceController.Error> lstErrors, MeaningfulErrorListener anticipatedErrorListener) {
        for (BBDeviceController.Error error : lstErrors) {
            onAnticipatedError(error, anticipatedErrorListener);
        }

        return this;
    }

    /**
     * The setters share one pattern: take the lock, reject any non-IDLE status with
     * IllegalStateException, log if a previous handler is being replaced, then store the new one.
     */
    public BBPOSDeviceWorkflowAction onAnticipatedError(BBDeviceController.Error error, MeaningfulErrorListener anticipatedErrorListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            // A duplicate registration is logged at error level but still replaces the earlier
            // listener.
            log.errorIf(anticipatedErrorListeners.containsKey(error), "Warning: Handler already exists for " + error.toString() + ".  Replacing with new handler.");
            anticipatedErrorListeners.put(error, anticipatedErrorListener);

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    public BBPOSDeviceWorkflowAction onUnanticipatedError(MeaningfulErrorListener unanticipatedErrorListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            log.errorIf(this.unanticipatedErrorListener != null, "Warning: Handler already exists.  Replacing with new handler.");
            this.unanticipatedErrorListener = unanticipatedErrorListener;

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    public BBPOSDeviceWorkflowAction onInterrupted(GenericEventListener interruptedListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            log.warnIf(this.interruptedListener != null, "Warning: Handler already exists.  Replacing with new handler.");
            this.interruptedListener = interruptedListener;

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    public BBPOSDeviceWorkflowAction onTeardown(GenericEventListener teardownListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            log.verboseIf(this.teardownListener != null, "Warning: Handler already exists.  Replacing with new handler.");
            this.teardownListener = teardownListener;

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    /**
     * Only stores the values; the timer is armed in execute, and only if the listener is non-null
     * and the interval positive.
     */
    public BBPOSDeviceWorkflowAction setTimeout(int timeoutInterval, GenericEventListener timeoutEventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            log.verboseIf(this.timeoutEventListener != null, "Warning: Handler already exists.  Replacing with new handler.");
            
            this.timeoutInterval = timeoutInterval;

            this.timeoutEventListener = timeoutEventListener;

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    /**
     * The user listener is wrapped so the event first passes the status check and timer
     * cancellation in dispatchEvent without completing the action.
     */
    public BBPOSDeviceWorkflowAction onNotificationEvent(final String methodName, final GenericEventListener eventListener) {
        // The cast to Object selects the private overload; without it the call would resolve back
        // to this public overload, since the proxy is itself a GenericEventListener, and recurse.
        return onNotificationEvent(methodName, (Object) new GenericEventListener() {

            @Override
            public void onEvent() {
                dispatchNotificationEvent(methodName, eventListener);
            }
        });
    }

    public <T> BBPOSDeviceWorkflowAction onNotificationEvent(final String methodName, final GenericEventListenerWithParam<T> eventListener) {
        return onNotificationEvent(methodName, (Object) new GenericEventListenerWithParam<T>() {

            @Override
            public void onEvent(T param1) {
                dispatchNotificationEvent(methodName, eventListener, param1);
            }
        });
    }

    public <T, U> BBPOSDeviceWorkflowAction onNotificationEvent(final String methodName, final GenericEventListenerWithTwoParams<T, U> eventListener) {
        return onNotificationEvent(methodName, (Object) new GenericEventListenerWithTwoParams<T, U>() {

            @Override
            public void onEvent(T param1, U param2) {
                dispatchNotificationEvent(methodName, eventListener, param1, param2);
            }
        });
    }

    /**
     * Unlike the battery, error and disconnect handlers, notification and completion proxies are
     * subscribed at registration time, not in execute; events arriving before execute find status
     * IDLE and are discarded.
     */
    private BBPOSDeviceWorkflowAction onNotificationEvent(String methodName, Object eventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            // The previous proxy is unsubscribed using the stored instance, because each
            // registration creates a new proxy object.
            if (notificationEventListeners.containsKey(methodName)) {
                log.verbose("Warning: Handler already exists for '" + methodName + "'.  Replacing with new handler.");
                BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, notificationEventListeners.get(methodName));
            }

            notificationEventListeners.put(methodName, eventListener);
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent(methodName, eventListener);

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    /**
     * Completion events end the action: dispatchEvent sets COMPLETED, calls the listener, then
     * tears everything down, so at most one completion listener ever runs.
     */
    public BBPOSDeviceWorkflowAction onCompletionEvent(final String methodName, final GenericEventListener eventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            if (completionEventListeners.containsKey(methodName)) {
                log.verbose("Warning: Handler already exists for '" + methodName + "'.  Replacing with new handler.");
                BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, completionEventListeners.get(methodName));
            }

            // Routes the raw event through dispatchCompletionEvent so the status check, timer
            // cancel and teardown happen around the user's listener.
            GenericEventListener proxyEventListener = new GenericEventListener() {

                @Override
                public void onEvent() {
                    dispatchCompletionEvent(methodName, eventListener);
                }
            };
            completionEventListeners.put(methodName, proxyEventListener);
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent(methodName, proxyEventListener);

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    public <T> BBPOSDeviceWorkflowAction onCompletionEvent(final String methodName, final GenericEventListenerWithParam<T> eventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            if (completionEventListeners.containsKey(methodName)) {
                log.verbose("Warning: Handler already exists for '" + methodName + "'.  Replacing with new handler.");
                BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, completionEventListeners.get(methodName));
            }

            GenericEventListenerWithParam<T> proxyEventListener = new GenericEventListenerWithParam<T>() {

                @Override
                public void onEvent(T param1) {
                    dispatchCompletionEvent(methodName, eventListener, param1);
                }
            };
            completionEventListeners.put(methodName, proxyEventListener);
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent(methodName, proxyEventListener);
        } finally {
            eventLock.unlock();
        }

        return this;
    }

    public <T, U> BBPOSDeviceWorkflowAction onCompletionEvent(final String methodName, final GenericEventListenerWithTwoParams<T, U> eventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            if (completionEventListeners.containsKey(methodName)) {
                log.verbose("Warning: Handler already exists for '" + methodName + "'.  Replacing with new handler.");
                BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, completionEventListeners.get(methodName));
            }

            GenericEventListenerWithTwoParams<T, U> proxyEventListener = new GenericEventListenerWithTwoParams<T, U>() {

                @Override
                public void onEvent(T param1, U param2) {
                    dispatchCompletionEvent(methodName, eventListener, param1, param2);
                }
            };
            completionEventListeners.put(methodName, proxyEventListener);
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent(methodName, proxyEventListener);

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    public <T, U, V> BBPOSDeviceWorkflowAction onCompletionEvent(final String methodName, final GenericEventListenerWithThreeParams<T, U, V> eventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            if (completionEventListeners.containsKey(methodName)) {
                log.verbose("Warning: Handler already exists for '" + methodName + "'.  Replacing with new handler.");
                BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, completionEventListeners.get(methodName));
            }

            GenericEventListenerWithThreeParams<T, U, V> proxyEventListener = new GenericEventListenerWithThreeParams<T, U, V>() {

                @Override
                public void onEvent(T param1, U param2, V param3) {
                    dispatchCompletionEvent(methodName, eventListener, param1, param2, param3);
                }
            };
            completionEventListeners.put(methodName, proxyEventListener);
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent(methodName, proxyEventListener);

        } finally {
            eventLock.unlock();
        }

        return this;

    }

    /**
     * The listener receives every battery-low status; its presence also stops a critically low
     * battery from being reported as an error.
     */
    public BBPOSDeviceWorkflowAction onBatteryLow(GenericEventListenerWithParam<BBDeviceController.BatteryStatus> batteryLowEventListener) {
        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
            }

            log.verboseIf(this.batteryLowEventListener != null, "Warning: Handler already exists.  Replacing with new handler.");
            this.batteryLowEventListener = batteryLowEventListener;

        } finally {
            eventLock.unlock();
        }

        return this;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void execute() {
        // Exactly one of these two lines logs, depending on whether there are parameters to show.
        log.verboseIf(commandParams == null || commandParams.length == 0, "action(" + commandToInvoke + ")-->executing");
        log.verboseIf(commandParams != null && commandParams.length > 0, "action(" + commandToInvoke + ")-->executing with params " + getCommandParamsForDisplay());

        try {
            eventLock.lock();

            // This exception is caught below, like any other failure in the block.
            if (actionStatus != ActionStatus.IDLE) {
                throw new IllegalStateException("Cannot execute when actionStatus is " + actionStatus);
            }

            // Start the timer, if a timeout is specified
            if (timeoutEventListener != null && timeoutInterval > 0) {

                // The no-argument Handler binds to the Looper of the thread calling execute, which
                // is why deprecation warnings are suppressed; on a thread without a Looper it
                // throws and the catch reports an error.
                final Handler threadSyncHandler = new Handler();

                // Runs once on the Timer's own background thread after timeoutInterval
                // milliseconds unless a dispatch method cancels the timer first.
                timeoutTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Post the timer event handler on the same thread as
                        // the event listeners, to avoid the need to catch race conditions
                        threadSyncHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                dispatchTimeoutEvent();
                            }
                        });
                    }
                }, timeoutInterval);
            }

            // Subscribe to events     
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent("onBatteryLow", bbposOnBatteryLowEventHandler);
            // Errors are subscribed only while executing; teardown removes this and the battery
            // handler in the same pairs.
            BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent("onError", bbposOnErrorEventHandler);
            if (!suspendDefaultConnectionEventHandlers) {
                BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent("onAudioDeviceUnplugged", bbposOnDeviceDisconnectedInMiddleOfActionEventHandler);
                BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent("onBTDisconnected", bbposOnDeviceDisconnectedInMiddleOfActionEventHandler);
            }

            // Invoke command
            actionStatus = ActionStatus.EXECUTING;	// Important that this happen before actual invocation
            // Events raised while the command is sent are discarded unless status is already
            // EXECUTING, which is why the status changes first.
            BBPOSDeviceCardReaderController.getEventDispatch().sendCommand(commandToInvoke, commandParams);

        } catch (Exception ex) {
            log.exception(ex);
            // Every failure in execute, including the non-IDLE IllegalStateException, is reported
            // as a generic "Exception" error with the exception message as detail.
            MeaningfulError me = new MeaningfulError("Exception");
            me.detail = ex.getMessage();
            // dispatchErrorEvent discards anything unless EXECUTING, so a failure before the
            // status change is promoted to EXECUTING to make the error reach the listeners and
            // teardown.
            if (actionStatus == ActionStatus.IDLE) {
                actionStatus = ActionStatus.EXECUTING;
            }
            dispatchErrorEvent(me);
        } finally {
            eventLock.unlock();
        }
    }

    /**
     * Low but not critical statuses only notify batteryLowEventListener and leave the action
     * running; CRITICALLY_LOW ends it.
     */
    protected void dispatchBatteryLowEvent(BBDeviceController.BatteryStatus batteryStatus) {

        log.warning("action(" + commandToInvoke + ")-->dispatchBatteryLowEvent " + batteryStatus.toString());

        try {
            eventLock.lock();

            // Events after completion or cancel, or before execute, are logged and dropped.
            if (actionStatus != ActionStatus.EXECUTING) {
                log.verbose("Discarding battery low event because actionStatus is " + actionStatus.toString());
                return;
            }

            // A critically low battery ends the action whether or not a battery listener is set.
            if (batteryStatus == BBDeviceController.BatteryStatus.CRITICALLY_LOW) {
                if (batteryLowEventListener == null) {
                    // With no battery listener the status is turned into an error and goes through
                    // dispatchErrorEvent, which runs while still EXECUTING and so reaches the
                    // error listeners.
                    dispatchErrorEvent(BBPOSUtilities.translateBatteryStatusToError(batteryStatus));
                }

                // Set after the error dispatch, which needs EXECUTING, and before the listener
                // call.
                actionStatus = ActionStatus.COMPLETED;
            }

            if (batteryLowEventListener != null) {
                batteryLowEventListener.onEvent(batteryStatus);
            }

        } catch (Exception ex) {
            log.exception(ex);
        } finally {
            // In finally so the timer and subscriptions are released for critical status even if a
            // listener throws.
            if (batteryStatus == BBDeviceController.BatteryStatus.CRITICALLY_LOW) {
                cancelTimeoutTimer();
                teardown();
            }
            
            eventLock.unlock();
        }
    }

    /**
     * Runs on the Handler's thread, posted by the timer task in execute.
     */
    protected void dispatchTimeoutEvent() {

        log.verbose("action(" + commandToInvoke + ")-->dispatchTimeoutEvent");

        try {
            eventLock.lock();
            // Cancelled before the status check so the timer is released even when the event is
            // discarded.
            cancelTimeoutTimer();

            if (actionStatus != ActionStatus.EXECUTING) {
                log.verbose("Discarding timeout event because actionStatus is "
                        + actionStatus.toString());
                return;
            }

            // Important that this happens before unsubscribing from the error
            // event handler
            actionStatus = ActionStatus.COMPLETED;

            // Status is COMPLETED by now, so any onError raised while the command is killed finds
            // a non-EXECUTING status and is discarded by dispatchErrorEvent.
            BBPOSDeviceCardReaderController.getEventDispatch().killCommand(commandToInvoke);
            
            // Non-null here because the timer is only armed when a timeout listener exists and
            // teardown runs later under the same lock.
            timeoutEventListener.onEvent();

        } catch (Exception ex) {
            log.exception(ex);
        } finally {
            // Runs even when the event was discarded.
            teardown();
            eventLock.unlock();
        }

    }

    private void cancelTimeoutTimer() {
        // Timer.cancel drops the pending task and the Timer's thread; calling it again is
        // harmless.
        timeoutTimer.cancel();
    }

    /**
     * Builds a log label from the simple class names of the event arguments before handing off to
     * dispatchEvent with completes set.
     */
    private void dispatchCompletionEvent(String methodName, Object eventListener, Object... params) {

        StringBuilder sbParams = new StringBuilder(methodName + "( ");
        int numParams = params == null ? 0 : params.length;
        for (int i = 0; i < numParams; ++i) {
            sbParams.append((params[i] == null ? "null" : params[i].getClass().getSimpleName()) + ",");
        }
        // Drops the last character: with arguments ("s", 5) the builder holds "onX(
        // String,Integer," and becomes "onX( String,Integer )"; with none it holds "onX( ", loses
        // the space and becomes "onX( )".
        sbParams.setLength(sbParams.length() - 1);
        sbParams.append(" )");

        log.verbose("action(" + commandToInvoke + ")-->dispatchCompletionEvent " + sbParams.toString());

        dispatchEvent(true, methodName, eventListener, params);
    }

    /**
     * Identical labelling to dispatchCompletionEvent, but passes completes as false so the action
     * keeps running.
     */
    private void dispatchNotificationEvent(String methodName, Object eventListener, Object... params) {

        StringBuilder sbParams = new StringBuilder(methodName + "( ");
        int numParams = params == null ? 0 : params.length;
        for (int i = 0; i < numParams; ++i) {
            sbParams.append((params[i] == null ? "null" : params[i].getClass().getSimpleName()) + ",");
        }
        sbParams.setLength(sbParams.length() - 1);
        sbParams.append(" )");

        log.verbose("action(" + commandToInvoke + ")-->dispatchNotificationEvent " + sbParams.toString());

        dispatchEvent(false, methodName, eventListener, params);
    }

    /**
     * Common path for completion and notification events: drop anything outside EXECUTING, cancel
     * the timeout, mark completion if requested, call the listener by its arity, then tear down
     * after a completion.
     */
    @SuppressWarnings("unchecked")
    private void dispatchEvent(boolean completes, String methodName, Object eventListener, Object... params) {

        try {
            eventLock.lock();

            if (actionStatus != ActionStatus.EXECUTING) {
                log.verbose("Discarding event " + methodName + " because actionStatus is " + actionStatus.toString());
                return;
            }

            // Every event dispatched while executing cancels the timeout, including a notification
            // that does not complete the action. After the first notification the action can no
            // longer time out.
            cancelTimeoutTimer();

            // Set before the listener runs so a listener that throws still leaves the action
            // completed and torn down.
            if (completes) {
                actionStatus = ActionStatus.COMPLETED;
            }

            // The first matching interface wins; params are read by position, and too few
            // arguments throw an index exception that the catch only logs.
            if (eventListener instanceof GenericEventListener) {
                GenericEventListener genericEventListener = (GenericEventListener) eventListener;
                genericEventListener.onEvent();
            } else if (eventListener instanceof GenericEventListenerWithParam) {
                GenericEventListenerWithParam genericEventListener = (GenericEventListenerWithParam) eventListener;
                genericEventListener.onEvent(params[0]);
            } else if (eventListener instanceof GenericEventListenerWithTwoParams) {
                GenericEventListenerWithTwoParams genericEventListener = (GenericEventListenerWithTwoParams) eventListener;
                genericEventListener.onEvent(params[0], params[1]);
            } else if (eventListener instanceof GenericEventListenerWithThreeParams) {
                GenericEventListenerWithThreeParams genericEventListener = (GenericEventListenerWithThreeParams) eventListener;
                genericEventListener.onEvent(params[0], params[1], params[2]);
            }

        } catch (Exception ex) {
            log.exception(ex);
        } finally {
            // Notifications never tear down; a completion does even if its listener threw.
            if (completes && actionStatus == ActionStatus.COMPLETED) {
                teardown();
            }
            eventLock.unlock();
        }
    }

    /**
     * Reached only from cancel; it does not check the current status.
     */
    private void dispatchInterruptionEvent() {

        log.warning("action(" + commandToInvoke + ")-->dispatchInterruptionEvent");

        try {
            eventLock.lock();

            cancelTimeoutTimer();

            // After this every dispatch method discards its event, since none of them accepts
            // INTERRUPTED.
            actionStatus = ActionStatus.INTERRUPTED;
        } catch (Exception ex) {
            log.exception(ex);
        } finally {
            teardown();
            eventLock.unlock();
        }

    }

    /**
     * Public so other code can end the action with an error; it runs only while EXECUTING and
     * picks one of three routes.
     */
    public void dispatchErrorEvent(MeaningfulError me) {
        try {
            eventLock.lock();

            // Cancelled even when the error is then discarded.
            cancelTimeoutTimer();

            if (actionStatus != ActionStatus.EXECUTING) {
                log.verbose("action(" + commandToInvoke + ")-->dispatchError-->Discarding error " + me.src.toString() + " because actionStatus is " + actionStatus.toString());
                return;
            }

            // Set before any listener runs so errors raised from within a listener are discarded.
            actionStatus = ActionStatus.COMPLETED;

            // For a src whose class is the reader's error enum, a registered anticipated listener
            // takes priority.
            if (me.src.getClass().isAssignableFrom(BBDeviceController.Error.class) && anticipatedErrorListeners.containsKey(me.src)) {
                log.error("action(" + commandToInvoke + ")-->dispatchError-->anticipatedError " + me.src.toString());
                anticipatedErrorListeners.get(me.src).onError(me);
            } else if (timeoutEventListener != null && me.src == BBDeviceController.Error.COMM_ERROR) {
                log.error("action(" + commandToInvoke + ")-->dispatchError(TIMEOUT)-->conversionToTimeoutEvent");
                timeoutEventListener.onEvent();
            } else {
                log.error("action(" + commandToInvoke + ")-->dispatchError-->unanticipatedError " + me.src.toString());
                // Without an unanticipated listener the error is only logged.
                if (unanticipatedErrorListener != null) {
                    unanticipatedErrorListener.onError(me);
                }
            }

        } catch (Exception ex) {
            log.exception("action(" + commandToInvoke + ")-->dispatchError-->exception " + me.src.toString(), ex);
        } finally {
            // Runs even on the discard path above.
            teardown();
            eventLock.unlock();
        }
    }

    /**
     * Runs for every ending of the action; called from dispatch methods that already hold
     * eventLock, which the reentrant lock allows.
     */
    private void teardown() {
        if (teardownListener != null) {
            log.verbose("action(" + commandToInvoke + ")-->invoking teardownListener");
            // Called before any subscription is removed or listener cleared.
            teardownListener.onEvent();
        }

        log.verbose("action(" + commandToInvoke + ")-->teardown");

        // Reentrant acquisition, released at the end of this method; the caller's own hold
        // remains.
        eventLock.lock();

        BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent("onError", bbposOnErrorEventHandler);
        BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent("onBatteryLow", bbposOnBatteryLowEventHandler);

        if (!suspendDefaultConnectionEventHandlers) {
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent("onAudioDeviceUnplugged", bbposOnDeviceDisconnectedInMiddleOfActionEventHandler);
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent("onBTDisconnected", bbposOnDeviceDisconnectedInMiddleOfActionEventHandler);
        }

        // Removes the stored proxies, the same instances subscribed during registration.
        for (String methodName : completionEventListeners.keySet()) {
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, completionEventListeners.get(methodName));
        }

        for (String methodName : notificationEventListeners.keySet()) {
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, notificationEventListeners.get(methodName));
        }

        // Clearing after the loops, not during, avoids modifying the maps while iterating their
        // key sets.
        completionEventListeners.clear();
        notificationEventListeners.clear();

        // onInterrupted and onTeardown listeners are not cleared here; the others are, so a second
        // teardown only re-runs the teardown listener and the unsubscribe calls.
        anticipatedErrorListeners.clear();
        unanticipatedErrorListener = null;

        timeoutEventListener = null;
        batteryLowEventListener = null;

        eventLock.unlock();
    }

    //--------------------------------------------------------------
    // BBPOS Event Handling
    //--------------------------------------------------------------	
    protected GenericEventListenerWithParam<BBDeviceController.BatteryStatus> bbposOnBatteryLowEventHandler = new GenericEventListenerWithParam<BBDeviceController.BatteryStatus>() {

        @Override
        public void onEvent(BBDeviceController.BatteryStatus batteryStatus) {
            dispatchBatteryLowEvent(batteryStatus);
        }
    };

    /**
     * Subscribed under "onError" for the duration of execution; wraps the reader's error and its
     * text into a BBPosError.
     */
    protected GenericEventListenerWithTwoParams<BBDeviceController.Error, String> bbposOnErrorEventHandler = new GenericEventListenerWithTwoParams<BBDeviceController.Error, String>() {

        @Override
        public void onEvent(BBDeviceController.Error error, String errorDesc) {
            MeaningfulError me = new BBPosError(error);
            me.detail = errorDesc;

            dispatchErrorEvent(me);
        }
    };

    /**
     * Shared by both "onAudioDeviceUnplugged" and "onBTDisconnected", so either ends the action
     * through dispatchErrorEvent with the common disconnected-in-middle-of-action error.
     */
    protected GenericEventListener bbposOnDeviceDisconnectedInMiddleOfActionEventHandler = new GenericEventListener() {

        @Override
        public void onEvent() {
            MeaningfulError me = CommonErrors.Devices.deviceDisconnectedInMiddleOfAction;

            dispatchErrorEvent(me);
        }
    };

    /**
     * Returns an empty string for no parameters; otherwise each one on its own line, for example
     * "\r\n   param1: 100", with null shown as "(null)".
     */
    protected String getCommandParamsForDisplay() {
        StringBuilder sbParams = new StringBuilder();

        if (commandParams != null && commandParams.length != 0) {

            for (int i = 0; i < commandParams.length; i++) {
                sbParams.append("\r\n   param" + (i + 1) + ": " + (commandParams[i] != null ? commandParams[i].toString() : "(null)"));
            }
        }

        return sbParams.toString();
    }

}
