/*
 * Sorts events in ascending id order by subtracting ids: ids 3 and 5 compare as -2, so 3 comes
 * first.
 */
package com.drabeza.hermes.sdk.impl.util;

import com.drabeza.hermes.sdk.bean.EventInformation;

import java.util.Comparator;

/**
 * Queued events go in the order they were queued (by id), so the first run's INSTALL goes first.
 */
public class EventInformationComparator implements Comparator<EventInformation> {

    @Override
    public int compare(EventInformation lhs, EventInformation rhs) {
        return lhs.getId() - rhs.getId();
    }
}
