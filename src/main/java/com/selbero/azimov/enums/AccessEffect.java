package com.selbero.azimov.enums;

/**
 * What an unmet access restriction (event.access_effect) does to an event; the value is stored in
 * Allowed.allowed.
 */
public enum AccessEffect {
    /** the event is left out of the lists */
    hidden(0),
    /** the event is listed but cannot be opened */
    disabled(1);

    private final int mColumnValue;

    /**
     * The stored number is kept apart from ordinal(), so reordering or adding constants leaves the
     * values in Allowed.allowed unchanged.
     */
    AccessEffect(int columnValue) {
        mColumnValue = columnValue;
    }

    /**
     * @return the value stored in Allowed.allowed
     */
    public int getColumnValue() {
        return mColumnValue;
    }
}
