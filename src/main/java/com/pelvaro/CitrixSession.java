/*
 * Immutable record of one local favorite to sync: the local serial, the original serial used in
 * requests, and whether it should end up registered.
 */
package com.pelvaro;

public class CitrixSession {
    private final long serial;
    private final String originalSerial;
    /**
     * Set from the favorite's active column; false leads to an unregister request.
     */
    private final boolean registered;

    public CitrixSession(long serial, String originalSerial, boolean registered) {
        this.serial = serial;
        this.originalSerial = originalSerial;
        this.registered = registered;
    }

    public long getSerial() {
        return serial;
    }

    public String getOriginalSerial() {
        return originalSerial;
    }

    public boolean isRegistered() {
        return registered;
    }
}
