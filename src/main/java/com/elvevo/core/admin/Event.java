package com.elvevo.core.admin;

import java.util.HashMap;

/**
 * Holds event data for event type and application
 */
class Event {

    //enum for request event type
    private EventTypeEnum requestType;

    //request data
    private HashMap<String, Object> eventData;

    /**
     * Constructor
     * @param requestType enum
     */
    public Event (EventTypeEnum requestType)
    {
        // This constructor never leaves eventData null.
        eventData = new HashMap<>();
        this.requestType = requestType;
    }

    /**
     * Constructor
     * @param requestType enum
     * @param eventData data
     */
    public Event (EventTypeEnum requestType, HashMap<String,Object> eventData)
    {
        this.eventData = new HashMap<>();
        this.requestType = requestType;
        // The map is stored as given, not copied. The caller's later changes show through, and
        // null stays null.
        this.eventData = eventData;
    }

    /**
     * getter for eventData
     * @return eventData
     */
    public HashMap<String, Object> getEventData() {
        // This returns the stored map itself, so edits change this event.
        return eventData;
    }

    /**
     * setter for eventData
     * @param eventData eventdata
     */
    public void setEventData(HashMap<String, Object> eventData) {
        this.eventData = eventData;
    }

    /**
     * getter for type
     * @return type
     */
    public EventTypeEnum getEnumType() {
        return requestType;
    }
}
