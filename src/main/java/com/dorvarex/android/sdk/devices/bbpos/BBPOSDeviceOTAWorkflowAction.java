/*
 * Wraps one command to the BBPOS over-the-air update controller, which is sent through the shared
 * event dispatch of BBPOSDeviceCardReaderController. Callers register listeners while the action
 * is IDLE, then call execute, which sends the command and sets the state to EXECUTING. The first
 * completion event sets it to COMPLETED, and a cancel or a failed send sets it to INTERRUPTED.
 * Each of those ends unsubscribes every proxy from the dispatch, so listeners must be added before
 * execute, and each object runs only once.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithThreeParams;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.devices.ActionStatus;
import com.dorvarex.android.sdk.devices.WorkflowAction;

import java.util.HashMap;

/**
 * A single command to the BBPOS over-the-air update controller with the events that report its
 * progress and end it. Like BBPOSDeviceWorkflowAction, the first completion event ends the action
 * and removes all its subscriptions.
 */
public class BBPOSDeviceOTAWorkflowAction extends WorkflowAction {

    /**
     * Transient, so it is left out of Java serialization and of Gson output.
     */
    private transient LogStream log = LogStream.withContext("BBPOSDeviceOTAWorkflowAction").withType("device");

    /**
     * Command name and arguments, handed unchanged to sendOTACommand.
     */
    protected String commandToInvoke;
    protected Object[] commandParams;
    /**
     * Moves IDLE to EXECUTING, then to COMPLETED or INTERRUPTED. cancel can set INTERRUPTED from
     * any state, IDLE included.
     */
    protected ActionStatus actionStatus = ActionStatus.IDLE;
    /**
     * Both maps key the proxy actually given to the dispatch by event name, so teardown can
     * unsubscribe that same object. There is one proxy per name per map.
     */
    protected HashMap<String, Object> completionEventListeners = new HashMap<String, Object>();
    protected HashMap<String, Object> notificationEventListeners = new HashMap<String, Object>();

    public BBPOSDeviceOTAWorkflowAction(String commandToInvoke, Object... commandParams) {
        this.commandToInvoke = commandToInvoke;
        this.commandParams = commandParams;
    }

    /**
     * The proxy calls complete first and passes the event on only if that call ended the action.
     * The caller's listener therefore runs once, after the lock is released, and the dispatch
     * already holds no subscriptions of this action. Returns this for chaining.
     */
    public <T, U> BBPOSDeviceOTAWorkflowAction onCompletionEvent(final String methodName, final GenericEventListenerWithTwoParams<T, U> eventListener) {
        subscribe(completionEventListeners, methodName, new GenericEventListenerWithTwoParams<T, U>() {
            @Override
            public void onEvent(T param1, U param2) {
                if (complete(methodName)) {
                    eventListener.onEvent(param1, param2);
                }
            }
        });
        return this;
    }

    /**
     * Same as the two-parameter form, for events with three parameters.
     */
    public <T, U, V> BBPOSDeviceOTAWorkflowAction onCompletionEvent(final String methodName, final GenericEventListenerWithThreeParams<T, U, V> eventListener) {
        subscribe(completionEventListeners, methodName, new GenericEventListenerWithThreeParams<T, U, V>() {
            @Override
            public void onEvent(T param1, U param2, V param3) {
                if (complete(methodName)) {
                    eventListener.onEvent(param1, param2, param3);
                }
            }
        });
        return this;
    }

    /**
     * Notification proxies, for example for progress values, pass events on only while EXECUTING.
     * They never end the action.
     */
    public BBPOSDeviceOTAWorkflowAction onNotificationEvent(final String methodName, final GenericEventListenerWithParam<Double> eventListener) {
        subscribe(notificationEventListeners, methodName, new GenericEventListenerWithParam<Double>() {
            @Override
            public void onEvent(Double param1) {
                if (actionStatus == ActionStatus.EXECUTING) {
                    eventListener.onEvent(param1);
                }
            }
        });
        return this;
    }

    private synchronized void subscribe(HashMap<String, Object> listeners, String methodName, Object proxy) {
        // Handlers may only change before execute. After that, the maps are being torn down or are
        // already empty.
        if (actionStatus != ActionStatus.IDLE) {
            throw new IllegalStateException("Cannot add handler when actionStatus is " + actionStatus);
        }
        // Registering a name a second time replaces the earlier proxy, which is unsubscribed first
        // so the dispatch does not hold both.
        if (listeners.containsKey(methodName)) {
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, listeners.get(methodName));
        }
        listeners.put(methodName, proxy);
        BBPOSDeviceCardReaderController.getEventDispatch().subscribeSpecificEvent(methodName, proxy);
    }

    /**
     * Ends the action on its first completion event; later events are discarded.
     */
    private synchronized boolean complete(String methodName) {
        // Events arriving after the end are dropped, for example a second completion event or an
        // event after cancel.
        if (actionStatus != ActionStatus.EXECUTING) {
            log.verbose("Discarding event " + methodName + " because actionStatus is " + actionStatus);
            return false;
        }
        // The state is set before teardown and before the caller's listener runs. A completion
        // event raised during teardown is therefore discarded.
        actionStatus = ActionStatus.COMPLETED;
        teardown();
        return true;
    }

    @Override
    public synchronized void execute() {
        if (actionStatus != ActionStatus.IDLE) {
            throw new IllegalStateException("Cannot execute when actionStatus is " + actionStatus);
        }
        // EXECUTING is set before sending. Events the dispatch raises during sendOTACommand on
        // this thread then pass complete, because the lock is reentrant.
        actionStatus = ActionStatus.EXECUTING;
        try {
            BBPOSDeviceCardReaderController.getEventDispatch().sendOTACommand(commandToInvoke, commandParams);
        } catch (Exception ex) {
            log.exception(ex);
            actionStatus = ActionStatus.INTERRUPTED;
            teardown();
        }
    }

    @Override
    public synchronized void cancel() {
        // Calling cancel again, or after completion, finds empty maps and only sets the state.
        actionStatus = ActionStatus.INTERRUPTED;
        teardown();
    }

    /**
     * Called only from synchronized methods. The maps are cleared after unsubscribing, so a second
     * teardown does nothing.
     */
    private void teardown() {
        for (String methodName : completionEventListeners.keySet()) {
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, completionEventListeners.get(methodName));
        }
        for (String methodName : notificationEventListeners.keySet()) {
            BBPOSDeviceCardReaderController.getEventDispatch().unsubscribeSpecificEvent(methodName, notificationEventListeners.get(methodName));
        }
        completionEventListeners.clear();
        notificationEventListeners.clear();
    }
}
