/*
 * Turns an incoming deep link Uri into a new Fragment, or null when nothing handles it. A class
 * named by the "CONFIG_custom_base_class" setting is asked first, through Reflect, to run
 * getFragmentFromDeeplink with the Uri. Only when that gives null is the Uri path checked against
 * a fixed chain of string resources, and the first match picks the fragment. A chosen fragment
 * then gets an arguments Bundle holding the full link and an optional title. isPath reads its
 * strings through Controller.getContext(), so that context must be ready before a link is
 * resolved.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.About_Activity_Fragment;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.fragments.AttendeeList_Activity_Fragment;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.fragments.EventCategoryList_Activity_Fragment;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.Favorites_Activity_Fragment;
import com.selbero.azimov.fragments.GalleryPreview_Activity_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Activity_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment;
import com.selbero.azimov.fragments.QuizzesList_Activity_Fragment;
import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.fragments.Search_Activity_Fragment;
import com.selbero.azimov.fragments.Settings_Activity_Fragment;
import com.selbero.azimov.fragments.Slideshow_Activity_Fragment;
import com.selbero.azimov.model.Reflect;

/**
 * Helper class to handle deepLink
 */
public class DeepLinkUtil {
    /**
     * Class.toString() gives "class " followed by the full class name, so log lines carry that
     * whole string as their tag.
     */
    private static final String TAG = DeepLinkUtil.class.toString();

    /** Argument key used to store original DeepLink as String **/
    public static final String ARGS_DEEP_LINK = "ARGS_DEEP_LINK";

    /**
     * Will create a fragment, based on incoming deeplink path
     * @param context - app context
     * @param dataUri - incoming deeplink Uri
     * @return  returns an Fragment or Null if no proper one found
     */
    public static Fragment getFragmentFromDeepLink(Context context, Uri dataUri){
        // Stays null when dataUri is null, when no branch matches, or when a matched branch makes
        // no fragment, and that null is what callers receive.
        Fragment fragment = null;

        if(dataUri != null) {
            // The custom hook runs before the built-in table, so a project class can take over any
            // path; only a null result falls through to the path checks below.
            fragment = (Fragment) Reflect.BuildClass.withClassNameSetting("CONFIG_custom_base_class")
                    .setParameters(dataUri)
                    .setParameterTypes(Activity.class, Uri.class)
                    .runMethod("getFragmentFromDeeplink");

            if (fragment == null) {
                // Only the path part is compared, so the scheme, host and query (including title)
                // never change which fragment is picked.
                final String deepLinkPath = dataUri.getPath();

                // Order matters: the first resource whose string equals the path wins. If two
                // resources hold the same string, the earlier branch is used. For example, a path
                // equal to the app_path_regexp_event string gives DetailsView_Fragment.
                if(isPath(deepLinkPath, R.string.app_path_regexp_event, R.string.app_path_regexp_index, R.string.app_path_regexp_event_type, R.string.app_path_regexp_venue)) {
                    fragment = new DetailsView_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_event_categories)) {
                    fragment = new EventCategoryList_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_events_az, R.string.app_path_regexp_event_category, R.string.app_path_regexp_events_list)) {
                    fragment = new EventList_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_events, R.string.app_path_regexp_schedule)) {
                    fragment = new Schedule_Pager_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_index_categories)) {
                    fragment = new IndexCategoryList_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_indexes, R.string.app_path_regexp_index_category)) {
                    fragment = new IndexList_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_map)) {
                    fragment = new Places_GMap_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_favorites)) {
                    fragment = new Favorites_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_action_links, R.string.app_path_regexp_action_tiles)) {
                    fragment = new ActionLinks_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_aboutus, R.string.app_path_regexp_info)) {
                    fragment = new About_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_search)) {
                    fragment = new Search_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_attendees)) {
                    fragment = new AttendeeList_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_lxpgallery)) {
                    fragment = new GalleryPreview_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_photo_frame)) {
                    try {
                        // The class is loaded by name so the build works without it.
                        // Class.newInstance needs an accessible no-argument constructor. When the
                        // class is absent or can't be built, the error is logged and the method
                        // returns null.
                        final Object tempFrag = Class.forName("com.selbero.azimov.fragments.PostIntro_Fragment").newInstance();
                        if(tempFrag != null) {
                            fragment = (Fragment) tempFrag;
                        }
                    } catch (InstantiationException e) {
                        Log.e(TAG, "You didn't add PhotoFrame the project", e);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "You didn't add PhotoFrame the project", e);
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, "You didn't add PhotoFrame the project", e);
                    }
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_quizzes, R.string.app_path_regexp_quizes)) {
                    fragment = new QuizzesList_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_slideshow)) {
                    fragment = new Slideshow_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_preferences)) {
                    fragment = new Settings_Activity_Fragment();
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_discover)) {
                    // no fragment for this path
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_schedule_with_categories)) {
                    // no fragment for this path
                } else if(isPath(deepLinkPath, R.string.app_path_regexp_profile)) {
                    fragment = new MyProfile_Fragment();
                }
            }

            // Arguments are only attached when a fragment was produced, whether by the hook or by
            // the path table.
            if(fragment != null) {
                final Bundle args = new Bundle();
                // The whole Uri string, query included, is kept so the fragment can read any link
                // parameter it needs.
                args.putString(ARGS_DEEP_LINK, dataUri.toString());

                // Check for title parameter
                final String title = dataUri.getQueryParameter("title");
                // A missing or empty title adds nothing, so the action bar keeps whatever title
                // the fragment sets itself.
                if(!TextUtils.isEmpty(title)) {
                    args.putString("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_ACTION_BAR_TITLE", title);
                }

                // set args for fragment
                fragment.setArguments(args);
            }
        }

        return fragment;
    }

    /**
     * Will check if incoming path matches provided path Tokens
     * @param path incoming path
     * @param pathTokens string resource ids of the paths to compare with
     * @return true if the path equals one of the given paths
     */
    private static boolean isPath(String path, Integer... pathTokens){
        // Despite the "regexp" in the resource names, a match is plain string equality through
        // TextUtils.equals, with no pattern matching. A null path matches no non-null resource
        // string, and an empty token list returns false.
        boolean matched = false;

        for(Integer pToken : pathTokens) {
            // Example: path "/map" with a token whose string is "/map" returns true; "/map/" does
            // not match.
            if(TextUtils.equals(path, Controller.getContext().getString(pToken))) {
                matched = true;
                break;
            }
        }

        return matched;
    }
}
