/*
 * Decides how a session's registration status is shown. Events whose registration requirement is
 * above zero get a status from their favorite flag. Favorited means registered, with a checkmark
 * and one color; otherwise the event is unregistered, with a lock and another color. Both cases
 * have empty text. Events with no requirement get null.
 */
package com.pelvaro;

import android.content.Context;
import android.graphics.Color;

import com.pelvaro.citrix.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.RegistrationSession;

@SuppressWarnings("unused")
public class CitrixRegistrationSession extends RegistrationSession {

    @SuppressWarnings("unused")
    public static RegistrationStatus getRegistrationStatusReflect(final Context c, Event event) {
        if(event.getRegistrationRequirement() > 0) {

            final boolean favorited = event.isFavorite();
            return getRegistrationStatusFromFavorite(c, favorited);
        }

        return null;
    }

    private static RegistrationStatus getRegistrationStatusFromFavorite(Context c, boolean favorited) {
        RegistrationStatus registrationStatus = new RegistrationStatus();

        // Unregistered is the default, changed only on the favorited branch.
        registrationStatus.registrationState = STATE.UNREGISTERED;

            if (favorited) {
                registrationStatus.text = "";
                registrationStatus.color = Color.parseColor("#ffffb116");
                registrationStatus.registrationState = STATE.REGISTERED;
                registrationStatus.rightDrawable = c.getResources().getDrawable(R.drawable.checkmark_gray);
            } else {
                registrationStatus.text = "";
                registrationStatus.color = Color.parseColor("#ff00529B");
                registrationStatus.rightDrawable = c.getResources().getDrawable(R.drawable.lock_label);
            }

        return registrationStatus;
    }



}
