package com.selbero.azimov.enums;

/**
 * The kinds of objects a details screen shows, with their DataObject type.
 */
public enum DetailsType {
    EVENT("event"),
    /**
     * INDEX maps to "event_type", not "index"; each string must equal DataObject.getType()
     * exactly.
     */
    INDEX("event_type"),
    VENUE("venue"),
    ATTENDEE("attendee"),
    MEETING("meeting");

    private final String mObjectType;

    DetailsType(String objectType) {
        mObjectType = objectType;
    }

    /**
     * @return the DataObject.getType() of this kind
     */
    public String getObjectType() {
        return mObjectType;
    }
}
