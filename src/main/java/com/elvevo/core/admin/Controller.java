package com.elvevo.core.admin;

import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Manages queue of input and output requests.
 */
class Controller {

    //queue for incoming requests
    private final LinkedBlockingDeque<Event> queue = new LinkedBlockingDeque<>();

    //listeners
    private HashMap<EventTypeEnum, ArrayList<EventListener>> listeners;

    //pause var
    private final Object pause = new Object();

    /**
     * Each Controller starts its own consumer thread. It is a daemon, so it does not keep the JVM
     * alive.
     */
    Controller(){
        listeners = new HashMap<>();
        Thread t = new Thread(new EventQueueRunner(), "EventQueue Consumer Thread");
        t.setDaemon(true);
        t.start();
    }

    /**
     * reset all the listeners
     */
    synchronized void clearListeners()
    {
        // The map is replaced, not cleared. The consumer picks up the new map on its next event.
        this.listeners = new HashMap<>();
    }

    /**
     * Add an listener for an event
     * @param requestType event
     * @param listener listener
     */
    synchronized void addListener(EventTypeEnum requestType, EventListener listener) {
        // A listener list is created on first use for each event type.
        if(listeners.get(requestType) == null)
            listeners.put(requestType, new ArrayList<EventListener>());
        listeners.get(requestType).add(listener);
    }

    /**
     * Removes a listener
     * @param requestType event
     * @param listener listener
     */
    public synchronized void removeListener(EventTypeEnum requestType, EventListener listener) {
        // A listener must have been added for this type before, or get returns null.
        listeners.get(requestType).remove(listener);
    }

    /**
     * retrieves a listener
     * @param listener obj
     * @return listener
     */
    private EventListener getListener(Object listener) {
        return (EventListener) listener;
    }

    /**
     * runnable
     */
    private class EventQueueRunner implements Runnable {

        public void run() {
            while (true) {
                try {
                    // The queue is polled every 100 ms instead of blocking on take.
                    Thread.sleep(100);
                    if (queue.isEmpty() == false) {
                        // The iterator of LinkedBlockingDeque is weakly consistent, so events put
                        // or removed during the pass do not throw ConcurrentModificationException.
                        Iterator<Event> iterator = queue.iterator();
                        while (iterator.hasNext()) {
                            Event requestEvent = iterator.next();
                            AdminLogger.getInstance().log("Controller Got event " + requestEvent.getEnumType().toString(), LogLevel.LEVEL_INFO);
                            // Handlers run on a copy of the listener list; an event type with no
                            // listener list from addListener has no handlers.
                            ArrayList<EventListener> snapshot;
                            synchronized (Controller.this) {
                                ArrayList<EventListener> current = listeners.get(requestEvent.getEnumType());
                                snapshot = current == null ? new ArrayList<EventListener>() : new ArrayList<EventListener>(current);
                            }
                            for (Object object : snapshot) {
                                AdminLogger.getInstance().log("Controller Processing event ", LogLevel.LEVEL_INFO);
                                try {
                                    getListener(object).handle(requestEvent);
                                } catch (RuntimeException e) {
                                    AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
                                }
                            }
                            // Removal happens after all handlers have run. Event has no equals, so
                            // this removes this exact instance.
                            queue.remove(requestEvent);
                            // A cancel drops every event still queued, including ones its handlers
                            // queued, then queues the user-cancelled message.
                            if(requestEvent.getEnumType().equals(EventTypeEnum.CANCEL_TRANSACTION)) {
                                queue.clear();
                                sendTransactionCancelled();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption ends the consumer thread through this RuntimeException.
                    AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * resume thread
     */
    public void resumeThread() {
        synchronized (pause) {
            // This wakes at most one thread waiting on pause.
            pause.notify();
        }
    }

    /**
     * Sends a transaction cancelled message
     */
    private void sendTransactionCancelled()
    {
        HashMap<String, Object> data = new HashMap<>();
        // Listeners read the cancellation from the "message" key.
        data.put("message", CoreMessage.TRANSACTION_CANCELLED_BY_USER);
        sendToQueue(EventTypeEnum.USER_MESSAGES, data);
    }

    /**
     * Sends an object to an event
     * @param eventTypeEnum message enum
     * @param key key
     * @param value obj
     */
    void sendToQueue(EventTypeEnum eventTypeEnum, String key, Object value)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        final Event reqEvent = new Event(eventTypeEnum, data);
        try {
            // The deque is unbounded, so put does not wait for space.
            queue.put(reqEvent);
        } catch (InterruptedException e) {
            AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds an event and data to the queue
     * @param eventTypeEnum
     * @param data data
     */
    void sendToQueue(EventTypeEnum eventTypeEnum, HashMap<String, Object> data)
    {
        final Event reqEvent = new Event(eventTypeEnum, data);
        try {
            queue.put(reqEvent);
        } catch (InterruptedException e) {
            AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends an event to the start of the queue
     * @param eventTypeEnum
     */
    void sendToStartQueue(EventTypeEnum eventTypeEnum) {
        final Event reqEvent = new Event(eventTypeEnum);
        try {
            // This event goes ahead of everything pending, with an empty data map.
            queue.putFirst(reqEvent);
        } catch (InterruptedException e) {
            AdminLogger.getInstance().log("Controller Exception " + e.getMessage(), LogLevel.LEVEL_ERROR);
            throw new RuntimeException(e);
        }
    }
}
