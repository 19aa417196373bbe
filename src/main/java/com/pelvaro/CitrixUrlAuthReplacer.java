/*
 * Fills attendee credentials into URL templates after the base replacements. {:email:} becomes the
 * stored sync username, or an empty string if there is none, and {:password:} becomes the current
 * attendee's original serial.
 */
package com.pelvaro;

import android.content.Context;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.UrlAuthReplacer;

public class CitrixUrlAuthReplacer extends UrlAuthReplacer {
    @Override
    public String replaceInUrl(Context context, String url) {
        String s = super.replaceInUrl(context, url);
        String un = Sync.getExtPreferences(context).get("Sync_username","");
        s = replaceExternalAuthValue(s, "{:email:}", un);
        Attendee a = AttendeeApi.getInstance().getCurrentAttendee(context);
        // Without a current attendee, the password placeholder is left in the URL.
        if (a != null) {
            s = replaceExternalAuthValue(s, "{:password:}", a.original_serial());
        }
        return s;
    }
}
