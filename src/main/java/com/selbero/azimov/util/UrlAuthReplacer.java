package com.selbero.azimov.util;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.Sync;

/**
 * Fills the login placeholders of a URL: {:token:}, {:username:}, {:external_user_id:} and
 * {:external_token:}. The class comes from the setting "CONFIG_class_url_auth_replacer".
 */
public class UrlAuthReplacer {

    private static final String TAG = "UrlAuthReplacer";

    /**
     * @return a replacer of the class named in the settings
     */
    public static UrlAuthReplacer getInstance() {
        try {
            // The named class needs a public no-argument constructor and must extend
            // UrlAuthReplacer, or the cast fails.
            return (UrlAuthReplacer) Util.getClassFromSettings("CONFIG_class_url_auth_replacer",
                    UrlAuthReplacer.class).newInstance();
        } catch (Exception e) {
            // Any failure falls back to the base replacer, so a URL is always filled.
            Log.e(TAG, "getInstance", e);
            return new UrlAuthReplacer();
        }
    }

    /**
     * @param context the context
     * @param url     the URL with placeholders
     * @return the URL with the placeholders filled in
     */
    public String replaceInUrl(Context context, String url) {
        Preference prefs = Sync.getExtPreferences(context);
        // Values are encoded before they go in, so a value that holds "{:username:}" becomes
        // "%7B%3Ausername%3A%7D" and is not replaced by a later step.
        String s = replaceExternalAuthValue(url, "{:token:}", Sync.getToken(context, Model.getPid()));
        s = replaceExternalAuthValue(s, "{:username:}", prefs.get("Sync_username", ""));
        s = replaceExternalAuthValue(s, "{:external_user_id:}", prefs.get("external_user_id", ""));
        return replaceExternalAuthValue(s, "{:external_token:}", prefs.get("external_token", ""));
    }

    /**
     * Replaces every placeholder in the URL with the URL-encoded value ("" for null).
     */
    protected String replaceExternalAuthValue(String url, String placeholder, String value) {
        if (url == null) {
            return null;
        }
        // Every occurrence is replaced. Uri.encode also encodes "/", "&" and "=", so a value stays
        // inside one part of the URL.
        return url.replace(placeholder, value == null ? "" : Uri.encode(value));
    }
}
