package com.selbero.azimov.beacons;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.Nav;

import java.net.URI;
import java.util.Date;

/**
 * The class that contains all information about an action that can be triggered after a beacon visit.
 */
public class BeaconAction {

    public enum ActionWhen {
        ON_ARRIVAL,     // The action is triggered on beacon arrival.
        ON_DEPARTURE,   // The action is triggered on beacon departure.
        ON_DWELL_TIME   // The action is triggered when certain beacon dwell time is reached.
    }

    private long mSerial;

    private ActionWhen mWhen;

    // Represents the time interval. The action shouldn't be triggered before the time interval begins
    private Date mTimeStart;

    // Represents the time interval. The action shouldn't be triggered after the time interval ends
    private Date mTimeStop;

    // Beacon dwell time condition, in milliseconds
    private long mMinDwellTimeInMilli;

    // The message to display in the notification
    private String mMessage;

    // The icon to display in the notification, given as a URL
    private String mIconUrl;

    // The icon to display in the notification, given as a name
    private String mIconName;

    // The fallback message
    private String mFallbackMessage;

    // The URL for deeplink navigation
    private String mDeeplinkUrl;

    // The fallback URL for deeplink navigation
    private String mFallbackDeeplinkUrl;

    // True if action should be triggered when the app is NOT in the foreground
    private boolean mIsBackgroundModeEnabled;

    private boolean mIsInRange;

    /**
     * Create a new beacon action.
     */
    public BeaconAction(long serial, ActionWhen when, Date timeStart, Date timeStop,
                        long minDwellTimeInMilli, String message, String deepLinkUrl, String iconUrl,
                        String iconName, String fallbackDeeplinkUrl, String fallbackMessage,
                        boolean isBackgroundModeEnabled, boolean isInRange) {
        // The when value may be null when the source row sets none of the trigger flags; callers
        // must handle that.
        mSerial = serial;
        mWhen = when;
        mTimeStart = timeStart;
        mTimeStop = timeStop;
        mMinDwellTimeInMilli = minDwellTimeInMilli;
        mMessage = message;
        mIconUrl = iconUrl;
        mIconName = iconName;
        mFallbackMessage = fallbackMessage;
        // A null deeplink is stored as an empty string so getActionId can always build a URI from
        // it without a null check.
        if (deepLinkUrl != null) mDeeplinkUrl = deepLinkUrl;
        else mDeeplinkUrl = "";
        mFallbackDeeplinkUrl = fallbackDeeplinkUrl;
        mIsBackgroundModeEnabled = isBackgroundModeEnabled;
        mIsInRange = isInRange;
    }

    /**
     * @return the serial number of this beacon action.
     */
    public long getSerial() {
        return mSerial;
    }

    /**
     * @return enum saying when the action should happen (arrival, departure, dwell time)
     */
    public ActionWhen getWhen() {
        return mWhen;
    }

    /**
     * @return start time of the action activity. The action shouldn't be triggered before this time.
     */
    public Date getTimeStart() {
        return mTimeStart;
    }

    /**
     * @return stop time of the action activity. The action shouldn't be triggered after this time.
     */
    public Date getTimeStop() {
        return mTimeStop;
    }

    /**
     * @return min dwell time condition
     */
    public long getMinDwellTimeInMilli() {
        return mMinDwellTimeInMilli;
    }

    /**
     * @return return the message that should be displayed in the notification.
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Sets a new message to display in the notification.
     *
     * @param message new message
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * @return url of the icon to display in the notification.
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * @return icon name to display in the notification
     */
    public String getIconName() {
        return mIconName;
    }

    /**
     * @return the fallback message.
     */
    public String getFallbackMessage() {
        return mFallbackMessage;
    }

    /**
     * @return the deeplink URL
     */
    public String getDeeplinkUrl() {
        return mDeeplinkUrl;
    }

    /**
     * @return the fallback deeplink URL
     */
    public String getFallbackDeeplinkUrl() {
        return mFallbackDeeplinkUrl;
    }

    public boolean isBackgroundModeEnabled() {
        return mIsBackgroundModeEnabled;
    }

    public boolean isInRange() {
        return mIsInRange;
    }

    /**
     * @return true if the action can be triggered on time
     * (between the start- and the stop time of action)
     */
    public boolean isOnTime() {
        Date now = new Date();
        // Both bounds are exclusive: an action whose start equals the current instant is not yet
        // on time, and one whose stop equals it is already off. A null bound leaves that side
        // open.
        return (mTimeStart == null || mTimeStart.before(now)) &&
                (mTimeStop == null || mTimeStop.after(now));
    }

    /**
     * A string containing serial of the action + serial of the event
     * in case when deeplink url points to current event.
     *
     * @return an id of this beacon action
     */
    public String getActionId() {
        // The id is the action serial alone, or serial plus "_" plus the event serial when the
        // deeplink targets the current event; for example action 42 linking to current event 7
        // gives "42_7".
        String action = Long.toString(mSerial);
        // URI.create throws IllegalArgumentException for a deeplink that is not a valid URI, so a
        // malformed stored link makes this method throw.
        Nav nav = new Nav(URI.create(mDeeplinkUrl));
        DataObject dataObject = nav.obj();
        if (nav.isCurrentEvent() && dataObject != null && dataObject instanceof Event) {
            action += "_" + dataObject.serial();
        }
        return action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconAction that = (BeaconAction) o;

        // Identity is the serial only; two actions with the same serial but different messages or
        // times are equal, so sets keep just one of them.
        if (mSerial != that.mSerial) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the serial into the low ones, matching Long.hashCode, so it
        // stays consistent with equals.
        return (int) (mSerial ^ (mSerial >>> 32));
    }

    @Override
    public String toString() {
        return "BeaconAction{" +
                "mSerial=" + mSerial +
                ", mWhen=" + mWhen +
                ", mTimeStart=" + mTimeStart +
                ", mTimeStop=" + mTimeStop +
                ", mMinDwellTimeInMilli=" + mMinDwellTimeInMilli +
                ", mMessage='" + mMessage + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mIconName='" + mIconName + '\'' +
                ", mFallbackMessage='" + mFallbackMessage + '\'' +
                ", mDeeplinkUrl='" + mDeeplinkUrl + '\'' +
                ", mFallbackDeeplinkUrl='" + mFallbackDeeplinkUrl + '\'' +
                ", mIsBackgroundModeEnabled=" + mIsBackgroundModeEnabled +
                ", mIsInRange=" + mIsInRange +
                '}';
    }
}
