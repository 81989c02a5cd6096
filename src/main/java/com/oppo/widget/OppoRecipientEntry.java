/*
 * Immutable pair of the two strings given at construction; neither is checked, so either may be
 * null, and nothing ties the name to the destination.
 */
package com.oppo.widget;

/**
 * One recipient: the contact's display name and its destination (an address or number).
 */
public class OppoRecipientEntry {

    private final String mDisplayName;

    private final String mDestination;

    public OppoRecipientEntry(String displayName, String destination) {
        mDisplayName = displayName;
        mDestination = destination;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDestination() {
        return mDestination;
    }
}
