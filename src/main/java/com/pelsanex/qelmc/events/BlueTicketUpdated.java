/*
 * Holds one public id string as the payload of an event object.
 */
package com.pelsanex.qelmc.events;

public class BlueTicketUpdated {
    public String id;

    public BlueTicketUpdated(String id) {
        this.id = id;
    }
}
