package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.InteractiveNotifAction;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.HeaderView;

import java.util.ArrayList;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * View helpers: messages (croutons), placeholders, colours, and the rows and headers the lists
 * are built of. All colours go through the theme, so the event's database can restyle them.
 */
public final class ViewUtil {

    /** The kinds of objects that have their own placeholder picture. */
    public enum PLACEHOLDER_TYPE {
        ATTENDEE, EVENT, GENERIC, INDEX, VENUE
    }

    /**
     * Only static helpers and nested builders, so the class is never created.
     */
    private ViewUtil() {
    }

    /**
     * The placeholder picture of the given kind of object.
     */
    public static Drawable getPlaceholderDrawable(Context context, PLACEHOLDER_TYPE type) {
        int res;
        // A null type falls back to the generic picture.
        switch (type == null ? PLACEHOLDER_TYPE.GENERIC : type) {
            case ATTENDEE:
                res = R.drawable.placeholder_attendee;
                break;
            case EVENT:
                res = R.drawable.placeholder_event;
                break;
            case INDEX:
                res = R.drawable.placeholder_index;
                break;
            case VENUE:
                res = R.drawable.placeholder_venue;
                break;
            default:
                res = R.drawable.placeholder_generic;
                break;
        }
        return Theme.DrawableBuilder.with(context).res(res).build();
    }

    // ---- messages ------------------------------------------------------------------------

    /**
     * Shows an alert message on the activity (from any thread).
     */
    public static void displayAlertMsgOnUI(Activity activity, String msg) {
        displayMsgOnUI(activity, msg, Style.ALERT);
    }

    /**
     * Shows an alert message, given as a string resource, on the activity (from any thread).
     */
    public static void displayAlertMsgOnUI(Activity activity, int resId) {
        displayMsgOnUI(activity, resId, Style.ALERT);
    }

    /**
     * Shows an information message on the activity (from any thread).
     */
    public static void displayInfoMsgOnUI(Activity activity, String msg) {
        displayMsgOnUI(activity, msg, Style.INFO);
    }

    /**
     * Shows the generic "something went wrong" alert on the activity (from any thread).
     */
    public static void displayGenericAlertMsgOnUI(Activity activity) {
        displayAlertMsgOnUI(activity, R.string.generic_error_msg);
    }

    /**
     * Shows a message, given as a string resource, in the given style (from any thread).
     */
    public static void displayMsgOnUI(Activity activity, int resId, Style style) {
        // Returns before getString, so a null activity shows nothing and does not throw.
        if (activity == null) {
            return;
        }
        displayMsgOnUI(activity, activity.getString(resId), style);
    }

    /**
     * Shows an alert message on the activity (from any thread).
     */
    public static void showCroutonAlert(Activity activity, String msg) {
        displayAlertMsgOnUI(activity, msg);
    }

    /**
     * Does nothing for a null or empty message. The crouton is always made on the UI thread.
     */
    private static void displayMsgOnUI(final Activity activity, final String msg, final Style style) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Util.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                Crouton.makeText(activity, msg, style).show();
            }
        });
    }

    // ---- small view rules ----------------------------------------------------------------

    /**
     * VISIBLE for true, GONE for false.
     */
    public static int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * The colour of a hex text ("FF0000", "#FF0000" or with alpha "80FF0000"), or def when the
     * text is empty or no colour.
     */
    public static Integer parseHexaColor(String hex, Integer def) {
        if (TextUtils.isEmpty(hex)) {
            return def;
        }
        // A text of only blanks passes the empty check and becomes "#", which fails to parse, so
        // the method returns def.
        String text = hex.trim();
        // Because "#" is always present, colour names such as "red" never parse and give def.
        // Color.parseColor takes "#RRGGBB" or "#AARRGGBB".
        if (!text.startsWith("#")) {
            text = "#" + text;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * Paints the drawable's shape in the colour.
     */
    public static void tintDrawableWithColor(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha as the shape and replaces its colours with the
            // given colour.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets a description (HTML, or plain text whose line breaks are kept) on the text view, its
     * links opening in the app's browser.
     */
    public static void setDescriptionText(String html, TextView textView) {
        if (html == null) {
            textView.setText(null);
            return;
        }
        String source = html;
        if (!looksLikeHtml(source)) {
            // Escape before inserting the line breaks, or the added "<br/>" tags would be escaped
            // too. For example, "a < b\nc" becomes "a &lt; b<br/>c".
            source = TextUtils.htmlEncode(source).replace("\n", "<br/>");
        }
        Spanned spanned = Html.fromHtml(source);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing spans while looping over it is fine. Each link
        // keeps its range and only its span class changes.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new InAppBrowserURLSpan(span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // Without a link movement method, taps on the spans do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Treats text as HTML when it holds something shaped like a tag ("<b>", "</ p>", "< br/>") or
     * a "&nbsp;" or "&amp;" entity. "(?s)" lets the dots cross line breaks. "5 < 6" counts as
     * plain because the "<" is not followed by a letter, but "x <y and z>" counts as HTML.
     */
    static boolean looksLikeHtml(String text) {
        return text.matches("(?s).*<\\s*/?\\s*[a-zA-Z][^>]*>.*") || text.contains("&nbsp;") || text.contains("&amp;");
    }

    /**
     * The app's list look: themed background and divider.
     */
    public static void applyListStyle(Context context, ListView listView) {
        int background = Theme.getColor(context, R.color.list_background);
        listView.setBackgroundColor(background);
        // The cache colour hint matches the background so the list keeps its colour while it
        // scrolls.
        listView.setCacheColorHint(background);
        listView.setDivider(new ColorDrawable(Theme.getColor(context, R.color.list_divider)));
        // The height is in pixels, so the divider is one pixel at every density.
        listView.setDividerHeight(1);
    }

    /**
     * A list header of two lines: the title and, when given, the parent's title under it.
     */
    public static View makeListHeaderItem2Lines(Context context, String title, String parentTitle) {
        HeaderView header = MakeSectionHeaderItem.with(context, title).getHeader();
        if (!TextUtils.isEmpty(parentTitle)) {
            TextView parent = new AzimovTextView(context);
            parent.setText(parentTitle);
            parent.setTextColor(Theme.getColor(context, R.color.section_header_textColor));
            // getDimension already returns pixels, so the size is given in PX to avoid scaling it
            // a second time.
            parent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_subtitle));
            header.addView(parent);
        }
        return header;
    }

    // ---- builders ------------------------------------------------------------------------

    /**
     * Builds a section header: a themed band with the title in R.id.detail_item_title.
     */
    public static class MakeSectionHeaderItem {

        private final Context mContext;
        private final String mTitle;
        private String mPrefix = "";
        private Integer mSidePadding;

        private MakeSectionHeaderItem(Context context, String title) {
            mContext = context;
            mTitle = title;
        }

        /**
         * A header with the string resource as title.
         */
        public static MakeSectionHeaderItem with(Context context, int titleRes) {
            return new MakeSectionHeaderItem(context, context.getString(titleRes));
        }

        /**
         * A header with the title.
         */
        public static MakeSectionHeaderItem with(Context context, String title) {
            return new MakeSectionHeaderItem(context, title);
        }

        /**
         * The prefix of the theme names of its colours (e.g. "details_").
         */
        public MakeSectionHeaderItem prefix(String prefix) {
            // A null prefix becomes "", so the colours are looked up by their unprefixed names.
            mPrefix = prefix == null ? "" : prefix;
            return this;
        }

        /**
         * The left and right padding in dp.
         */
        public MakeSectionHeaderItem sidePadding(int dp) {
            mSidePadding = dp;
            return this;
        }

        /**
         * The header view.
         */
        public HeaderView getHeader() {
            HeaderView header = new HeaderView(mContext);
            // Absolute list layout params, so the header can go straight into a list as a header
            // or row.
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setBackgroundColor(Theme.GetColor.with(mContext).res(R.color.section_header_background)
                    .prefix(mPrefix).getColor());
            // sidePadding is in dp and is converted here. The dimension fallback is already in
            // pixels.
            int side = mSidePadding != null ? Util.dpToPixel(mSidePadding)
                    : mContext.getResources().getDimensionPixelSize(R.dimen.row_side_padding);
            // At the scale factor 2, 4 dp is 8 px top and bottom.
            int vertical = Util.dpToPixel(4);
            header.setPadding(side, vertical, side, vertical);
            TextView title = header.getTitleView();
            title.setText(mTitle);
            title.setTextColor(Theme.GetColor.with(mContext).res(R.color.section_header_textColor)
                    .prefix(mPrefix).getColor());
            return header;
        }

        /**
         * The header view.
         */
        public View getView() {
            // Same view as getHeader, typed as a plain View.
            return getHeader();
        }
    }

    /**
     * Builds a list row: a thumbnail, a title and an optional subtitle.
     */
    public static class MakeRowItem {

        private final Context mContext;
        private final String mTitle;
        private String mSubtitle;
        private String mThumbnailUrl;
        private Drawable mThumbnailDefault;
        private View.OnClickListener mOnClickListener;

        private MakeRowItem(Context context, String title) {
            mContext = context;
            mTitle = title;
        }

        /**
         * A row with the title.
         */
        public static MakeRowItem with(Context context, String title) {
            return new MakeRowItem(context, title);
        }

        /**
         * A row with the string resource as title.
         */
        public static MakeRowItem with(Context context, int titleRes) {
            return new MakeRowItem(context, context.getString(titleRes));
        }

        /**
         * The second line.
         */
        public MakeRowItem setSubtitle(String subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        /**
         * The picture shown as thumbnail once loaded.
         */
        public MakeRowItem setThumbnailUrl(String url) {
            mThumbnailUrl = url;
            return this;
        }

        /**
         * The thumbnail shown when there is no picture (a drawable resource, themeable by name).
         */
        public MakeRowItem setThumbnailDefault(int resId) {
            mThumbnailDefault = Theme.DrawableBuilder.with(mContext).res(resId).build();
            return this;
        }

        /**
         * The thumbnail shown when there is no picture.
         */
        public MakeRowItem setThumbnailDefault(Drawable drawable) {
            mThumbnailDefault = drawable;
            return this;
        }

        /**
         * What a tap on the row does.
         */
        public MakeRowItem setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        /**
         * The row view.
         */
        public View getView() {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // List layout params, so the row can be returned from an adapter or added as a list
            // header.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = mContext.getResources().getDimensionPixelSize(R.dimen.row_side_padding);
            row.setPadding(pad, pad, pad, pad);
            row.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.row_min_height));

            // The thumbnail slot exists only when there is a URL or a default, so rows without
            // pictures start their text at the padding.
            if (mThumbnailDefault != null || !TextUtils.isEmpty(mThumbnailUrl)) {
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.row_thumbnail_size);
                ImageView thumbnail = new ImageView(mContext);
                thumbnail.setId(R.id.thumbnail);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = pad;
                row.addView(thumbnail, lp);
                ImageUtil.PopulateImageView.with(mContext, thumbnail, mThumbnailUrl)
                        .placeholder(mThumbnailDefault).run();
            }

            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 gives the texts all the width left after the thumbnail.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView title = new AzimovTextView(mContext);
            title.setId(R.id.title);
            title.setText(mTitle);
            title.setTextColor(Theme.getColor(mContext, R.color.row_title_textColor));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.text_size_title));
            texts.addView(title);

            // No subtitle view at all when it is empty, so single-line rows are centred by the
            // row's gravity.
            if (!TextUtils.isEmpty(mSubtitle)) {
                TextView subtitle = new AzimovTextView(mContext);
                subtitle.setId(R.id.subtitle);
                subtitle.setText(mSubtitle);
                subtitle.setTextColor(Theme.getColor(mContext, R.color.row_subtitle_textColor));
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.text_size_subtitle));
                texts.addView(subtitle);
            }

            // Without a listener the row stays unclickable.
            if (mOnClickListener != null) {
                row.setOnClickListener(mOnClickListener);
            }
            return row;
        }
    }

    /**
     * Builds an in-app notification (crouton): icon, title, message and action buttons, in the
     * given colours; shown until an action is taken or it is tapped.
     */
    public static class CroutonBuilder {

        private final Activity mActivity;
        private final String mMessage;
        private boolean mInfinite;
        private Integer mBackgroundColor;
        private Integer mTitleTextColor;
        private Integer mMessageTextColor;
        private Integer mInteractiveBtnTextColor;
        private String mTitle;
        private Drawable mIcon;
        private View.OnClickListener mOnClickListener;
        private ArrayList<InteractiveNotifAction> mActions = new ArrayList<>();

        private CroutonBuilder(Activity activity, String message) {
            mActivity = activity;
            mMessage = message;
        }

        /**
         * A notification with the message on the activity.
         */
        public static CroutonBuilder with(Activity activity, String message) {
            return new CroutonBuilder(activity, message);
        }

        /**
         * Keeps the notification until it is dismissed.
         */
        public CroutonBuilder asInfinite() {
            mInfinite = true;
            return this;
        }

        /**
         * The background colour (null keeps the default).
         */
        public CroutonBuilder withBackgroundColor(Integer color) {
            mBackgroundColor = color;
            return this;
        }

        /**
         * The title's text colour.
         */
        public CroutonBuilder withTitleTextColor(Integer color) {
            mTitleTextColor = color;
            return this;
        }

        /**
         * The message's text colour.
         */
        public CroutonBuilder withMessageTextColor(Integer color) {
            mMessageTextColor = color;
            return this;
        }

        /**
         * The title above the message (none when empty).
         */
        public CroutonBuilder withTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The icon left of the texts.
         */
        public CroutonBuilder withIconDrawable(Drawable icon) {
            mIcon = icon;
            return this;
        }

        /**
         * The text colour of the action buttons.
         */
        public CroutonBuilder withInteractiveBtnTextColor(Integer color) {
            mInteractiveBtnTextColor = color;
            return this;
        }

        /**
         * What a tap on the notification itself does (it is then dismissed).
         */
        public CroutonBuilder withOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        /**
         * The buttons of the notification.
         */
        public CroutonBuilder withInteractiveActions(ArrayList<InteractiveNotifAction> actions) {
            // Null becomes an empty list, because build() calls isEmpty on it.
            mActions = actions == null ? new ArrayList<InteractiveNotifAction>() : actions;
            return this;
        }

        /**
         * Shows the notification (on the UI thread).
         */
        public void show() {
            Util.runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    // Built inside the runnable, so the views are also created on the UI thread.
                    build().show();
                }
            });
        }

        /**
         * Lays out the icon and texts on top and the buttons below, then wraps them in a crouton.
         * Callers must use it on the UI thread.
         */
        Crouton build() {
            Context c = mActivity;
            // This 8 dp is both the padding of the notification and the gap after the icon.
            int pad = Util.dpToPixel(8);
            LinearLayout root = new LinearLayout(c);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (mBackgroundColor != null) {
                root.setBackgroundColor(mBackgroundColor);
            }

            LinearLayout top = new LinearLayout(c);
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setGravity(Gravity.CENTER_VERTICAL);
            root.addView(top);
            if (mIcon != null) {
                ImageView icon = new ImageView(c);
                icon.setImageDrawable(mIcon);
                int size = Util.dpToPixel(32);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = pad;
                top.addView(icon, lp);
            }
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(LinearLayout.VERTICAL);
            top.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (!TextUtils.isEmpty(mTitle)) {
                TextView title = new AzimovTextView(c);
                title.setText(mTitle);
                // Keeps the current typeface family and only makes it bold.
                title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
                if (mTitleTextColor != null) {
                    title.setTextColor(mTitleTextColor);
                }
                texts.addView(title);
            }
            TextView message = new AzimovTextView(c);
            message.setText(mMessage);
            if (mMessageTextColor != null) {
                message.setTextColor(mMessageTextColor);
            }
            texts.addView(message);

            // One-slot holder so the click listeners below can reach the crouton before it exists.
            // It is filled at the make call further down, before build() returns and so before the
            // crouton is shown and any tap can happen.
            final Crouton[] crouton = new Crouton[1];
            if (!mActions.isEmpty()) {
                LinearLayout buttons = new LinearLayout(c);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // END puts the buttons on the trailing side in both text directions.
                buttons.setGravity(Gravity.END);
                root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                for (final InteractiveNotifAction action : mActions) {
                    Button button = new Button(c);
                    button.setText(action.getLabel());
                    // A transparent background makes the buttons show the crouton's background
                    // colour.
                    button.setBackgroundColor(Color.TRANSPARENT);
                    if (mInteractiveBtnTextColor != null) {
                        button.setTextColor(mInteractiveBtnTextColor);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the notification before running the action's listener, so it
                            // is dismissed even when an action has no listener or its listener
                            // throws.
                            Crouton.hide(crouton[0]);
                            if (action.getOnClickListener() != null) {
                                action.getOnClickListener().onClick(v);
                            }
                        }
                    });
                    buttons.addView(button);
                }
            }
            if (mOnClickListener != null) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides first, then forwards the tap, as the action buttons do.
                        Crouton.hide(crouton[0]);
                        mOnClickListener.onClick(v);
                    }
                });
            }

            // This must stay after every listener is attached, because the listeners read
            // crouton[0] and root must already hold all its children.
            crouton[0] = Crouton.make(mActivity, root);
            // Only the infinite case gets its own configuration; otherwise the library's default
            // duration applies, so the notification goes away by itself.
            if (mInfinite) {
                crouton[0].setConfiguration(new Configuration.Builder()
                        .setDuration(Configuration.DURATION_INFINITE).build());
            }
            return crouton[0];
        }
    }
}
