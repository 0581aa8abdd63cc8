/*
 * Sends each logging event straight to CloudAPI.streamToLog with realtime set and without
 * buffering, prefixing it with a context tag taken from any HashMap argument of the event.
 */
package com.dorvarex.android.sdk.logging;

import ch.qos.logback.classic.spi.LoggingEvent;

import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;

import java.util.HashMap;

public class HTTPAppender<E> extends AbstractHTTPAppender<E> {

    @Override
    protected void append(E eventObject)
    {
        // The cast requires events to be logback LoggingEvent instances; any other type throws
        // ClassCastException.
        Object[] args = ((LoggingEvent)eventObject).getArgumentArray();
        String context = "";

        // Each HashMap argument is read; the last "context" entry becomes the "[value] "
        // prefix.
        for (Object obj : args != null ? args : new Object[0]){
            if (!(obj instanceof HashMap)) continue;
            HashMap hash = (HashMap)obj;
            if (hash.containsKey("context")){
                context = "[" +(String)hash.get("context")+ "] ";
            }
        }

        CloudAPI.streamToLog(context + layout.doLayout(eventObject),true);
    }

    /**
     * Nothing is buffered here, so reset has no state to clear.
     */
    @Override
    protected void reset() {

    }
}
