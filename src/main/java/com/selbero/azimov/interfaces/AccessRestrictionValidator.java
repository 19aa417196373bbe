package com.selbero.azimov.interfaces;

/**
 * Judges an access_restriction value for the current user.
 */
public interface AccessRestrictionValidator {

    /**
     * @return true when the user meets the restriction
     */
    boolean valid(String accessRestriction);
}
