/*
 * Adding a constant needs a matching eventType row, and reordering the constants breaks the id
 * order.
 */
package com.drabeza.hermes.sdk.enums;

/**
 * Event types, in the order of their ids 1..9 in EventsDao (the eventType table).
 */
public enum EventsEnum {
    INSTALL, UPDATE, OPEN, PUSH_RECEIVED, PUSH_OPEN, FEEDBACK, CARRIER_BILLING, GOOGLE_PLAY_BILLING, TRACK_EVENT
}
