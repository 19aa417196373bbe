/*
 * Builds the About screen as a vertical list of views appended to one MergeAdapter, in an order
 * read from the "CONFIG_about_json_array" setting. Each JSON entry names a block type (logo image,
 * action rows, description text, or a custom link row), and initDataset dispatches to the matching
 * init method. If nothing recognisable was added, the three default blocks are added instead. The
 * action rows and the static helpers (feedback e-mail, rating, tell a friend) record an analytics
 * event and a game action around each user action, and several of them only act when a network
 * connection is present.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Navigation_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.dialogs.TellAFriendDialogFragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display the about page for the app with a logo and dynamic actions.
 */
public class About_F extends AzimovList_F {

    public static final String TAG = About_F.class.getSimpleName();

    /**
     * Same three blocks the fallback adds, in the same order; a "url" entry would also need "text"
     * and "url" keys, with "icon_url" optional.
     */
    private String DEFAULT_JSON = "[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]";

    @Override
    protected void initDataset() {

        // Sets the page URI and the tracking flag before any views are built.
        initGA();

        MergeAdapter adapter = new MergeAdapter();

        // Becomes true only after a recognised block's view has been added; it stays false for an
        // unparseable string, an empty array, or an array whose types are all unknown.
        boolean isValidType = false;

        final String json = Settings.getString("CONFIG_about_json_array", DEFAULT_JSON);

        // A JSONException stops the loop but keeps views already added. For example, with
        // [{"type":"info_image"},{"type":"url"}], the image is added, then getString("text")
        // throws. isValidType is already true, so the page shows only the image and no fallback.
        try {
            // display page
            final JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // getString throws if "type" is missing, which ends parsing at that entry.
                String type = object.getString("type");
                // mark as having at least 1 type of view that is
                // a valid view
                switch (type) {
                    // Types not listed here are skipped silently and do not count as valid.
                    case "info_image":
                        initInfoImage(adapter);
                        isValidType = true;
                        break;
                    case "action_list":
                        initActionList(adapter);
                        isValidType = true;
                        break;
                    case "info_text":
                        initInfoText(adapter);
                        isValidType = true;
                        break;
                    case "url":
                        String text = object.getString("text");
                        final String url = object.getString("url");
                        // optString returns an empty string instead of throwing when "icon_url" is
                        // absent.
                        String iconUrl = object.optString("icon_url");
                        initUrl(adapter, text, url, iconUrl);
                        isValidType = true;
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also covers a parse failure on the very first entry, since no valid view was added
        // before the exception.
        if (!isValidType) {
            // if there was no valid view types this is a sign of a bad about json so
            // revert to a default view
            initInfoImage(adapter);
            initActionList(adapter);
            initInfoText(adapter);
        }
        // The adapter is attached once, after all views are appended, so the rows appear in JSON
        // array order.
        setListAdapter(adapter);
    }

    protected void initUrl(MergeAdapter adapter, String text, final String url, String iconUrl) {
        adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), text)
                .setThumbnailUrl(iconUrl)
                .setThumbnailDefault(R.drawable.ic_social_website).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time, not at build time; with no connection the URL is
                        // not opened.
                        if (NetworkUtil.internetConnectedOrCrouton(getActivity())) {
                            // An entry with "url": "" still produces a row, but clicking it does
                            // nothing.
                            if (!TextUtils.isEmpty(url)) {

                                Util.browser_intent(getActivity(), url, getString(R.string
                                        .open_with)
                                        + "...");
                            }
                        }
                    }
                }).getView());
    }

    /**
     * Adds the info image. Override this method to
     * replace the image dynamically
     */
    protected void initInfoImage(MergeAdapter adapter) {

        // Full width with wrapped height; adjustViewBounds together with CENTER_INSIDE lets the
        // view's height follow the logo's aspect ratio.
        final ImageView imageView = new AzimovImageView(getActivity());
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imageView.setImageDrawable(Theme.DrawableBuilder.with(getActivity()).res(R.drawable.info_res_info_logo).build());
        imageView.setAdjustViewBounds(true);
        adapter.addView(imageView);
    }

    /**
     * By default returns {@link Settings#getString(String)}
     * info_info_text. Override this method to
     * replace the description dynamically.
     */
    protected String getDescription() {
        return Settings.getString("info_info_text");
    }

    private void initInfoText(MergeAdapter adapter) {

        // The UUID suffix is built first and the description is prepended later, so the
        // description always appears above the id.
        String infoTextStr = "";
        // display uuid if set in boolean
        if (getResources().getBoolean(R.bool.info_show_uuid)) {
            try {
                // A null device id makes UUID.fromString throw NullPointerException, which
                // finishes the hosting activity instead of showing the page.
                UUID uuidTmp = UUID.fromString(Util.deviceUniqueId(getActivity()));
                // most significant bits, made positive
                long ddid = Math.abs(uuidTmp.getMostSignificantBits());// short form
                infoTextStr += "\n\n";
                infoTextStr += getString(R.string.x_uuid, String.valueOf(ddid));
            } catch (NullPointerException e) {
                getActivity().finish();
            }
        }

        String description = getDescription();
        if (description != null) {
            // When the description is null, the text starts with the two blank lines meant to
            // separate the id.
            infoTextStr = description + infoTextStr;
        }

        // With no description and the UUID flag off, no text view is added at all.
        if (!TextUtils.isEmpty(infoTextStr)) {

            AzimovTextView infoText = new AzimovTextView(getActivity());
            ViewUtil.setDescriptionText(infoTextStr, infoText);
            infoText.setLineSpacing(Theme.GetDimension.with(getApplicationContext())
                    .res(R.dimen.line_space_extra_description).getDimensionFloat(), 1);
            // 10dp is converted to pixels and applied on all four sides.
            int padding = Util.dpToPixel(10);
            infoText.setPadding(padding, padding, padding, padding);
            adapter.addView(infoText);
        }
    }

    /**
     * Adds the action rows enabled in the settings.
     */
    private void initActionList(MergeAdapter adapter) {

        // Each row is controlled by its own CONFIG_ flag, which defaults to true. The preferences
        // row also requires Settings_F to report that settings exist.
        if (Settings.getBoolean("CONFIG_about_display_app_settings", true) && Settings_F
                .hasSettings(getApplicationContext())) {
            adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), R.string.app_preferences)
                    .setThumbnailDefault(R
                            .drawable.ic_social_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the preferences screen as a new fragment through the navigation
                    // activity.
                    Navigation_Activity.addFragment(new Settings_Activity_Fragment());
                }
            }).getView());
        }

        if (Settings.getBoolean("CONFIG_about_display_rate_this_app", true)) {
            adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), R.string.rate_this_app)
                    .setThumbnailDefault(R.drawable
                            .ic_social_rate).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            rateThisApp(getActivity());
                        }
                    }).getView());
        }

        if (Settings.getBoolean("CONFIG_about_display_tell_a_friend", true)) {
            adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), R.string.tell_a_friend)
                    .setThumbnailDefault(R
                            .drawable.ic_social_tellafriend).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            tellAFriend(getActivity());
                        }
                    }).getView());
        }

        if (Settings.getBoolean("CONFIG_about_display_send_feedback", true)) {
            adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), R.string.send_feedback)
                    .setThumbnailDefault(R
                            .drawable.ic_social_feedback).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sendFeedback(getActivity());
                        }
                    }).getView());
        }

        if (Settings.getBoolean("CONFIG_about_display_powered_by", true)) {
            adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), R.string.powered_by_company)
                    .setThumbnailDefault(R
                            .drawable.ic_social_eventbase).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            poweredByClick();
                        }
                    }).getView());
        }
    }

    /**
     * Send feedback by e-mail
     */
    public static void sendFeedback(Context context) {

        // Body and subject are formatted first; the device description is appended afterwards, so
        // it is not passed through formatSettingsValues.
        String body = Settings.getString("info_info_feedback_body", "");
        body = ShareUtil.formatSettingsValues(body);
        String subject = Settings.getString("info_info_feedback_subject", "");
        subject = ShareUtil.formatSettingsValues(subject);
        body += Util.getDeviceDescription(context);

        // The analytics category matches the page URI set in initGA.
        AnalyticsUtils.getInstance().trackEvent(
                Model.getPid() + "/About This App",
                "Send Feedback", "", 0);
        // A single recipient, read from "info_info_feedback_email".
        Util.email(context, new String[]{Settings.getString("info_info_feedback_email")},
                subject, body, null, "");
        // Triggered after the e-mail call returns, with no check of whether a mail app handled it.
        GameApi.getInstance().triggerAction(GameActionType.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Rate this App in the market
     */
    public static void rateThisApp(Activity context) {

        // Without a connection, none of the analytics, market or game steps run.
        if (NetworkUtil.internetConnectedOrCrouton(context)) {
            AnalyticsUtils.getInstance().trackEvent(
                    Model.getPid() + "/About This App",
                    "Rate this App", "", 0);
            Util.market(context, context.getString(R.string.rate_this_app) + "...");
            GameApi.getInstance().triggerAction(GameActionType.ABOUT_RATE);
        }
    }

    /**
     * Show the tell a friend dialog
     */
    public static void tellAFriend(Activity context) {

        TellAFriendDialogFragment f = new TellAFriendDialogFragment();
        // The cast requires a FragmentActivity; any other Activity throws ClassCastException. The
        // dialog is shown with an empty tag.
        f.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * Powered by URL (defined in R.string)
     */
    private void poweredByClick() {

        // Same guard pattern as initUrl: the link opens only when connected and when the string
        // resource is non-empty.
        if (NetworkUtil.internetConnectedOrCrouton(getActivity())) {
            String url = getString(R.string.powered_by_website);
            if (!TextUtils.isEmpty(url)) {

                Util.browser_intent(getActivity(), url, getString(R.string.powered_by_company) + "...");
            }
        }
    }

    @Override
    public void initGA() {
        // Uses the same "/About This App" path that sendFeedback and rateThisApp use as their
        // event category.
        mGAPageUri = Model.getPid() + "/About This App";
        mGATrackPage = true;
    }
}
