package com.elvevo.core.admin;

/**
 * Receives the events that the Controller takes off its queue for the types the listener was
 * added for.
 */
abstract class EventListener {

    abstract void handle(Event e);
}
