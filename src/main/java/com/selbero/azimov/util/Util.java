package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.pojo.Nav;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * General helpers: threads, units, reflection, device facts and the intents that leave the app.
 */
public final class Util {

    private static final String TAG = "Util";

    /** Packages tried, in order, for a class name given without one (Nav registers bare names). */
    private static final String[] CLASS_PACKAGES = {
            "com.selbero.azimov.fragments.",
            "com.selbero.instagram.view."
    };

    /**
     * This is the Google Play store's package, looked up only to tell whether the store is
     * installed.
     */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * Changing this key gives devices without an Android id a new id.
     */
    private static final String PREF_DEVICE_UNIQUE_ID = "com.selbero.azimov.util.Util.PREF_DEVICE_UNIQUE_ID";

    private static Handler sMainHandler;

    private Util() {
    }

    /**
     * Runs the task on the main thread: posted to the main looper, so it always runs after the
     * caller has returned.
     */
    public static void runOnUiThread(Runnable runnable) {
        synchronized (Util.class) {
            // The handler is made lazily under the class lock. The main looper is passed in, so
            // any thread may create it.
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(runnable);
    }

    /**
     * Runs the task on the activity's UI thread; nothing happens when the activity is gone.
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        // Nothing is queued for a finishing activity, but a task queued before it began finishing
        // still runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Activity.runOnUiThread runs the task at once when called on the UI thread, unlike the
        // posting overload above.
        activity.runOnUiThread(runnable);
    }

    /**
     * Runs the task on the UI thread of the fragment's activity, only while the fragment is
     * attached (checked again when the task runs).
     */
    public static void runOnUiThread(final Fragment fragment, final Runnable runnable) {
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        // isAdded is false once the fragment is detached from its activity.
        if (activity == null || !fragment.isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached between posting and running.
                if (fragment.isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels of this screen.
     */
    public static int dpToPixel(int dp) {
        // System metrics need no context. At density 2.0, 16 dp is 32 px, rounded to the nearest
        // pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts pixels of this screen to density-independent pixels.
     */
    public static int pixelToDp(int pixels) {
        // At density 2.0, 33 px is 16.5 dp, which rounds to 17.
        return Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts pixels to scaled pixels (font size units).
     */
    public static float pixelsToSp(Context context, int pixels) {
        // scaledDensity includes the user's font scale, and the result is not rounded: 46 px at
        // 2.3 gives 20 sp.
        return pixels / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The class of that name, or null for a null, empty or unknown name. A name without a
     * package is looked up in the app's screen packages.
     */
    public static Class<?> getClassFromString(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            // tried below
        }
        // Only bare names are tried against the packages, and the first package holding the class
        // wins. "MapFragment" gives "com.selbero.azimov.fragments.MapFragment" before the other
        // package is tried.
        if (className.indexOf('.') < 0) {
            for (String pkg : CLASS_PACKAGES) {
                try {
                    return Class.forName(pkg + className);
                } catch (ClassNotFoundException | LinkageError e) {
                    // next package
                }
            }
        }
        return null;
    }

    /**
     * The class named by the given setting, or def when the setting is unset or names no class.
     */
    public static Class<?> getClassFromSettings(String key, Class<?> def) {
        Class<?> clazz = getClassFromString(Settings.getString(key));
        return clazz != null ? clazz : def;
    }

    /**
     * A new fragment of the named class, or of def when the name does not give a fragment.
     */
    public static Fragment getFragmentFromString(String className, Class<?> def) {
        Class<?> clazz = getClassFromString(className);
        // A name of a class that is not a Fragment also falls back to def, which must be a
        // Fragment with a public no-argument constructor.
        if (clazz == null || !Fragment.class.isAssignableFrom(clazz)) {
            clazz = def;
        }
        try {
            return (Fragment) clazz.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "getFragmentFromString(" + className + ")", e);
            try {
                // This gives null only when def cannot be instantiated either, and a null def ends
                // here too.
                return (Fragment) def.newInstance();
            } catch (Exception e2) {
                Log.e(TAG, "getFragmentFromString default " + def, e2);
                return null;
            }
        }
    }

    /**
     * True when the app was built debuggable.
     */
    public static boolean isDebugBuild() {
        try {
            Context context = Controller.getContext();
            // FLAG_DEBUGGABLE follows the manifest's debuggable attribute for this build.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (IllegalStateException e) {
            // no application yet
            return false;
        }
    }

    /**
     * A new random 256-bit AES key.
     */
    public static SecretKey generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            return generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            // AES is a key generator algorithm every Java platform must supply.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dialog asking the user to rate the app, or null when there is no store to rate it in.
     */
    public static DialogFragment getRatingDialog(Context context) {
        // Without the store the market: link could find no app, so the caller gets no dialog to
        // show.
        if (!isGooglePlayStoreAvailable(context)) {
            return null;
        }
        return new RatingDialogFragment();
    }

    /**
     * The "rate this app" dialog: rating opens the store page.
     */
    public static class RatingDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured now, so the click opens the store from the activity the
            // dialog was built on.
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_this_app)
                    .setMessage(R.string.rating_prompt_msg)
                    .setPositiveButton(R.string.rate_this_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chooser is titled with the button text followed by "...".
                            market(activity, activity.getString(R.string.rate_this_app) + "...");
                        }
                    })
                    .setNegativeButton(R.string.dialog_not_now, null)
                    .create();
        }
    }

    /**
     * A stable id of this device in UUID form: derived from the Android id, or a random one kept
     * in the app's preferences when the device gives none.
     */
    public static String deviceUniqueId(Context context) {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null or empty; in that case a stored random id is used instead.
        if (!TextUtils.isEmpty(androidId)) {
            // This is a name-based UUID, so the same Android id always gives the same UUID.
            return UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
        }
        String id = PrefsGlobal.getInstance().get(PREF_DEVICE_UNIQUE_ID, null);
        // The random id is made once and kept. Clearing the app's data makes a new one.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefsGlobal.getInstance().put(PREF_DEVICE_UNIQUE_ID, id);
        }
        return id;
    }

    /**
     * A block of text that describes the app and the device, added to feedback e-mails.
     */
    public static String getDeviceDescription(Context context) {
        // The version stays "" when the package lookup fails, so the description is still built.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getDeviceDescription", e);
        }
        // The blank lines first keep this block apart from the user's text above it.
        return "\n\n--------\n"
                + context.getString(R.string.app_name) + " " + version + "\n"
                + "Event: " + Model.getPid() + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
    }

    /**
     * Opens an e-mail composer with the given recipients, subject, body and optional attachment.
     */
    public static void email(Context context, String[] to, String subject, String body,
                             Uri attachment, String chooserTitle) {
        // SENDTO with "mailto:" lets only e-mail apps answer. An attachment needs SEND, typed
        // "message/rfc822" to favour mail apps.
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        // EXTRA_EMAIL must be a String array, even for one recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startChooser(context, intent, chooserTitle);
    }

    /**
     * Opens the url in a browser the user picks.
     */
    public static void browser_intent(Context context, String url, String chooserTitle) {
        startChooser(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), chooserTitle);
    }

    /**
     * Opens this app's page in the app store.
     */
    public static void market(Context context, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        startChooser(context, intent, chooserTitle);
    }

    /**
     * True when the Google Play store app is installed.
     */
    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            // With flags 0, only whether the package exists is asked.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void startChooser(Context context, Intent intent, String chooserTitle) {
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // A missing handler is logged rather than thrown to the caller.
            Log.e(TAG, "no activity for " + intent, e);
        }
    }

    /**
     * Opens a web site: http(s) pages in the app's own web screen, any other link (mailto:,
     * tel:, market:...) in the app the system picks.
     */
    public static class OpenWebSite {

        private final Context mContext;
        private final String mUrl;

        private OpenWebSite(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        /**
         * A site opener for the url.
         */
        public static OpenWebSite with(Context context, String url) {
            return new OpenWebSite(context, url);
        }

        /**
         * Opens the url; an empty url does nothing.
         */
        public void open() {
            if (TextUtils.isEmpty(mUrl)) {
                return;
            }
            Uri uri = Uri.parse(mUrl);
            // A url with no scheme gets "" and goes to the system intent. "HTTPS" also counts as
            // https.
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                // Web pages stay in the app: the html screen is given the url.
                Nav nav = new Nav(Nav.PATH_HTML);
                nav.setTargetUrl(mUrl);
                ReplaceInfoUtil.post(nav);
            } else {
                // There is no chooser here, so the default app for the link opens directly.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!(mContext instanceof Activity)) {
                    // The same rule as in startChooser applies: a non-Activity context needs a new
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no activity for " + mUrl, e);
                }
            }
        }
    }
}
