/*
 * Adapts the user's permissions to the AccessRestrictionValidator interface, so code that only
 * knows that interface can check a restriction against the Restrictions singleton.
 */
package com.selbero.azimov.factories;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.services.Restrictions;

/**
 * Gives the validator of the access restrictions: the user's permissions (Restrictions).
 */
public final class AccessRestrictionValidatorFactory {

    /**
     * Private, so no instance is made; getValidator is static.
     */
    private AccessRestrictionValidatorFactory() {
    }

    public static AccessRestrictionValidator getValidator() {
        // A new validator on each call; it stores nothing, so each check asks Restrictions, with
        // the app context, at the moment it runs.
        return new AccessRestrictionValidator() {
            @Override
            public boolean valid(String accessRestriction) {
                return Restrictions.getInstance().isAllowed(Controller.getContext(), accessRestriction);
            }
        };
    }
}
