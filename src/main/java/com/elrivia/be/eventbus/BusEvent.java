package com.elrivia.be.eventbus;

/**
 * The message posted on EventBus. id is one of the EventBusId values; data is optional and its
 * type depends on the id.
 */
public class BusEvent {
    public int id;
    public Object data;

    public BusEvent(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public static BusEvent getEvent(int id) {
        return new BusEvent(id, null);
    }

    public static BusEvent getEvent(int id, Object data) {
        return new BusEvent(id, data);
    }
}
