/*
 * Builds the view section for one row of a details-layout cursor. getDetailsSectionFrom stores the
 * row as the current cursor and checks visibility from its access restriction in column 5, plus
 * feedback visibility for events. It then picks a section: a DataExtensionSection when column 3
 * holds a data extension key or the JSON options in column 4 have "url" or "feedback_set",
 * otherwise a class chosen by the style name in column 2. Each call replaces the stored cursor, so
 * the factory serves one row at a time, while the view, data object and loader callback stay fixed
 * from construction.
 */
package com.selbero.azimov.factories;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.sections.ActionLaunchSection;
import com.selbero.azimov.pojo.sections.AddTagsSection;
import com.selbero.azimov.pojo.sections.AddressSection;
import com.selbero.azimov.pojo.sections.CategoriesSection;
import com.selbero.azimov.pojo.sections.DataExtensionSection;
import com.selbero.azimov.pojo.sections.DeepMapSection;
import com.selbero.azimov.pojo.sections.FavoriteSection;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.InvalidSection;
import com.selbero.azimov.pojo.sections.LivePollSection;
import com.selbero.azimov.pojo.sections.LiveRadarSection;
import com.selbero.azimov.pojo.sections.LiveStreamSection;
import com.selbero.azimov.pojo.sections.LongHeaderSectionImpl;
import com.selbero.azimov.pojo.sections.MapSection;
import com.selbero.azimov.pojo.sections.NotesSection;
import com.selbero.azimov.pojo.sections.ParticipantsSection;
import com.selbero.azimov.pojo.sections.ReminderSection;
import com.selbero.azimov.pojo.sections.ScheduleSection;
import com.selbero.azimov.pojo.sections.ShareMyScheduleSection;
import com.selbero.azimov.pojo.sections.ShareSection;
import com.selbero.azimov.pojo.sections.SponsorSection;
import com.selbero.azimov.pojo.sections.SubEventSection;
import com.selbero.azimov.pojo.sections.SubIndexSection;
import com.selbero.azimov.pojo.sections.TagsSection;
import com.selbero.azimov.pojo.sections.TicketsSection;
import com.selbero.azimov.pojo.sections.TwitterSection;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory to create details sections based on data style settings
 */
public class DetailsSectionFactory {

    // View to attach details to
    protected final DetailsView mView;

    // Details section
    protected Cursor mSectionInfo;

    // Data Object
    protected final DataObject mDataObject;

    // Callback
    private final LoaderManager.LoaderCallbacks<Cursor> mCallBack;

    /**
     * Returns null when the row is hidden, so a caller must skip it. The cursor must already sit
     * on the row, because every reader here calls getString without moving it.
     */
    public DetailsSection getDetailsSectionFrom(Cursor sectionInfo) {
        mSectionInfo = sectionInfo;
        DetailsSection section = null;
        // Visibility is decided before construction, so hidden rows create no section object.
        if (checkIfSectionVisible()) {
            section = createSection();
            // The loader callback is attached to every created section, including InvalidSection.
            section.setLoaderCallback(mCallBack);
        }
        return section;
    }

    /**
     * Create a new DetailsSectionFactory
     */
    public DetailsSectionFactory(DataObject dataObject, DetailsView view,
                                 LoaderManager.LoaderCallbacks<Cursor> callback) {
        // All three are final; only the cursor changes between calls.
        mDataObject = dataObject;
        mView = view;
        mCallBack = callback;
    }

    /**
     * Create section view
     */
    private DetailsSection createSection() {
        DetailsSection section;
        // The data extension check wins over the style, so a row with a key is never built from
        // its style name.
        if (isDataExtensionAdapter()) {
            section = getDataExtensionSection();
        } else {
            section = getSectionFromStyle();
        }
        return section;
    }

    protected DetailsSection getDataExtensionSection() {
        // Protected, so a subclass can supply another extension section.
        return new DataExtensionSection(mSectionInfo, mView, mDataObject);
    }

    private DetailsSection getSectionFromStyle() {
        // Get Style
        String styleString = mSectionInfo.getString(2);
        // Column 2 holds the style name, resolved through DetailsDisplay.DisplayStyle.
        DetailsDisplay.EStyle style = (DetailsDisplay.EStyle) DetailsDisplay.DisplayStyle
                .with(styleString).getStyle();
        return getSectionFrom(style);
    }

    protected DetailsSection getSectionFrom(DetailsDisplay.EStyle style) {
        DetailsSection section;
        // Styles without a case, such as FEEDBACK, fall to InvalidSection, so feedback rows get a
        // real section only through the data extension path.
        switch (style) {
            // Main Header
            case HEADER:
            case HEADER_CENTERED_TITLE:
                // HEADER and HEADER_CENTERED_TITLE share one header class; getHeaderSection is
                // protected, so a subclass can return a different header.
                section = getHeaderSection();
                break;
            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                section = new LongHeaderSectionImpl(mSectionInfo, mView, mDataObject);
                break;

            // Add To Schedule/Favourite
            case ADD_FAVORITE:
                section = new FavoriteSection(mSectionInfo, mView,
                        mDataObject);
                break;

            // Add to schedule
            case SCHEDULE:
                section = new ScheduleSection(mSectionInfo, mView, mDataObject);
                break;

            // Notes
            case NOTES:
                section = new NotesSection(mSectionInfo,
                        mView, mDataObject);
                break;

            // Map
            case VENUE_MAP:
                section = getMapSection();
                break;

            // Socialite
            case PARTICIPANTS:
                section = new ParticipantsSection(mSectionInfo, mView, mDataObject);
                break;

            // Livestream
            case SESSION_LIVE_STREAM:
                section = new LiveStreamSection(mSectionInfo, mView, mDataObject);
                break;
            // Live Radar
            case SESSION_LIVE_RADAR:
                section = new LiveRadarSection(mSectionInfo, mView, mDataObject);
                break;
            // Live Polls
            case SESSION_LIVE_POLLS:
                section = new LivePollSection(mSectionInfo, mView, mDataObject);
                break;
            // Live Twitter
            case SESSION_LIVE_TWITTER:
                section = new TwitterSection(mSectionInfo, mView, mDataObject);
                break;
            // Address
            case ACTION_ADDRESS:
                section = new AddressSection(mSectionInfo, mView, mDataObject);
                break;
            case ACTION_TICKETS:
                section = new TicketsSection(mSectionInfo, mView, mDataObject);
                break;
            case SHARE:
                section = new ShareSection(mSectionInfo, mView, mDataObject);
                break;
            case CATEGORIES:
                section = new CategoriesSection(mSectionInfo, mView, mDataObject);
                break;
            case SUBEVENTS:
                section = new SubEventSection(mSectionInfo, mView, mDataObject);
                break;
            case SHARE_MY_SCHEDULE:
                section = new ShareMyScheduleSection(mSectionInfo, mView, mDataObject);
                break;
            case ADD_REMINDER:
                section = new ReminderSection(mSectionInfo, mView, mDataObject);
                break;
            case SUBINDEX_COMBINED:
                section = new SubIndexSection(mSectionInfo, mView, mDataObject);
                break;
            case ADD_TAG:
                section = new AddTagsSection(mSectionInfo, mView, mDataObject);
                break;
            case TAGS:
                section = new TagsSection(mSectionInfo, mView, mDataObject);
                break;
            case SPONSORS:
                section = new SponsorSection(mSectionInfo, mView, mDataObject);
                break;
            case ACTION_LAUNCH_EXTERNAL:
                section = new ActionLaunchSection(mSectionInfo, mView, mDataObject);
                break;

            // Not Supported
            default:
                // InvalidSection takes no cursor, view or data object.
                section = new InvalidSection();
                break;
        }
        return section;
    }

    /**
     * Return the header section
     */
    protected HeaderSectionImpl getHeaderSection() {
        return new HeaderSectionImpl(mSectionInfo, mView, mDataObject);
    }


    /**
     * Deep map section when deep maps are enabled and the venue is in a deep map,
     * otherwise a plain map section
     */
    private DetailsSection getMapSection() {

        // Create
        boolean deepMapsEnabled = DeepMapSettings.getInstance().isEnabled();

        // The && short-circuits, so the venue deep-map lookups in hasDeepMap run only when deep
        // maps are enabled.
        return (deepMapsEnabled && hasDeepMap()) ? new DeepMapSection(mSectionInfo, mView,
                mDataObject)
                : new MapSection(mSectionInfo, mView, mDataObject);
    }

    /**
     * Determine if a DeepMap is available for the venue of this venue, event or index
     */
    private boolean hasDeepMap() {
        boolean regionInDeepMap = false;
        // Events are checked through their venue serial and event_type indexes through their
        // venue() value, each by building a new Venue; any other type yields false.
        if (mDataObject.isType("venue")) {
            regionInDeepMap = ((Venue) mDataObject).isRegionInDeepMap();
        } else if (mDataObject.isType("event")) {
            long serial = ((Event) mDataObject).venueSerial();
            // A Venue is constructed from the serial only to read its deep-map flag.
            regionInDeepMap = new Venue(serial).isRegionInDeepMap();

        } else if (mDataObject.isType("event_type")) {
            long serial = ((Index) mDataObject).venue();
            regionInDeepMap = new Venue(serial).isRegionInDeepMap();
        }
        return regionInDeepMap;
    }

    /**
     * Method to create the style options as a JSONObject
     */
    private static JSONObject getStyleOptions(String styleOptionsString) {
        // An empty object is the fallback for empty or malformed text, so callers can still call
        // has() and simply get false.
        JSONObject styleOptions = new JSONObject();
        // TextUtils.isEmpty treats null and "" alike, so a null column 4 also yields the empty
        // fallback.
        if (!TextUtils.isEmpty(styleOptionsString)) {
            try {
                styleOptions = new JSONObject(styleOptionsString);
            } catch (JSONException e) {
                // We will lose the style options
            }
        }
        return styleOptions;
    }


    private boolean isDataExtensionAdapter() {
        // Columns 3 and 4 are both read on every call, even when the key alone would decide.
        String dataExtensionKey = mSectionInfo.getString(3);
        String styleOptionsString = mSectionInfo.getString(4);
        JSONObject styleOptions = getStyleOptions(styleOptionsString);
        // Example: column 3 empty and column 4 {"url":"..."} gives true; column 3 empty and column
        // 4 "not json" gives false.
        return !TextUtils.isEmpty(dataExtensionKey) || styleOptions.has("url") || styleOptions.has("feedback_set");
    }

    /**
     * Method to check if the section is visible, this is based on restriction setup and,
     * for the feedback section of an event, on the feedback being visible
     *
     * @return visibility
     */
    protected boolean checkIfSectionVisible() {
        // Column 5 holds the access restriction passed to Restrictions.
        String accessRestriction = mSectionInfo.getString(5);
        boolean isVisible = notRestricted(accessRestriction);

        // Feedback visibility is checked only when the restriction already allows the row, and
        // only for Event objects; other objects keep the restriction result.
        if (isVisible) {
            if (mDataObject instanceof Event) {
                String styleString = mSectionInfo.getString(2);
                DetailsDisplay.IStyle style = DetailsDisplay.DisplayStyle
                        .with(styleString).getStyle();
                // The style is compared here before any section is built, so a hidden feedback row
                // never reaches createSection.
                if (DetailsDisplay.EStyle.FEEDBACK.equals(style)) {
                    Event event = (Event) mDataObject;
                    isVisible = FeedbackViewGroup.isFeedbackVisible(event);
                }
            }
        }

        return isVisible;
    }

    protected boolean notRestricted(String accessRestriction) {
        // Uses the application-wide Controller context; being protected, this restriction rule can
        // be replaced by a subclass.
        return Restrictions.getInstance().isAllowed(Controller.getContext(),
                accessRestriction);
    }

}
