/*
 * Reads beacon devices and their actions from the local SQLite database and returns them keyed by
 * major. Each row of a three-table join is one device–action link. Devices are grouped by major.
 * Actions are built once per serial, so an action linked to several devices is the same object in
 * each device's list. If the beacon_action table does not exist, the result is an empty map. Every
 * call runs the query again.
 */
package com.selbero.azimov.beacons;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a beacon device that has associated beacon actions
 */
public class BeaconDevice {

    /**
     * Key of the device; equals and hashCode compare only this value and ignore the action list.
     */
    private String mMajor;

    /**
     * Stays null until setBeaconActions is called; getBeaconDevices sets it when it first sees a
     * row for this major.
     */
    private List<BeaconAction> mBeaconActions;

    /**
     * BeaconDevice constructor
     * @param major major beacon device number
     */
    public BeaconDevice(String major) {
        mMajor = major;
    }

    /**
     * @return major number of the device
     */
    public String getMajor() {
        return mMajor;
    }

    /**
     * @return list of the actions connected to this beacon device
     */
    public List<BeaconAction> getBeaconActions() {
        return mBeaconActions;
    }

    /**
     * Sets list of the beacon actions that are connected to this beacon device.
     *
     * @param beaconActions list of beacon actions
     */
    public void setBeaconActions(List<BeaconAction> beaconActions) {
        mBeaconActions = beaconActions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconDevice that = (BeaconDevice) o;

        if (!mMajor.equals(that.mMajor)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mMajor.hashCode();
    }

    @Override
    public String toString() {
        return "BeaconDevice{" +
                "mMajor='" + mMajor + '\'' +
                ", mBeaconActions=" + mBeaconActions +
                '}';
    }

    /**
     * Creates and returns beacon devices map from the local database.
     *
     * @return beacon devices map
     */
    public static Map<String, BeaconDevice> getBeaconDevices() {

        SqliteDB db = Database.getDB(Controller.getContext());
        // A missing table gives an empty map rather than a query error, for example before beacon
        // data has ever been stored.
        if (!SqliteDB.tableExists(db, "beacon_action")) {
            return new HashMap<>();
        }

        // The loop reads columns by a running index, so the SELECT order must match the reads
        // below exactly; changing one needs the same change in the other. The join links actions
        // to devices through the link table's action and device serials.
        String sql =
                "SELECT d.major, a.serial, a.message, a.deep_link_url,\n" +
                "a.trigger_time_start, a.trigger_time_stop,\n" +
                "a.on_departure, a.on_arrival, a.linger_seconds, a.img_icon, \n" +
                "a.fallback_deep_link_url, a.fallback_message, a.background_mode,\n" +
                "a.in_range\n" +
                "FROM beacon_action a\n" +
                "JOIN beacon_device_beacon_action_links l, beacon_device d " +
                "ON l.beacon_action = a.serial AND l.beacon_device = d.serial";

        Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, null);

        // The row count is an upper bound on both devices and actions, so the maps are sized to
        // avoid rehashing.
        Map<String, BeaconDevice> beaconDevicesMap = new HashMap<>(cursor.getCount());
        Map<Long, BeaconAction> beaconActionsMap = new HashMap<>(cursor.getCount());

        while (cursor.moveToNext()) {
            int i = 0;
            String major = cursor.getString(i++);

            BeaconDevice beaconDevice;
            if (beaconDevicesMap.containsKey(major)) {
                beaconDevice = beaconDevicesMap.get(major);
            } else {
                beaconDevice = new BeaconDevice(major);
                beaconDevicesMap.put(major, beaconDevice);
            }

            List<BeaconAction> beaconActions = beaconDevice.getBeaconActions();
            if (beaconActions == null) {
                beaconActions = new ArrayList<>();
                beaconDevice.setBeaconActions(beaconActions);
            }

            long actionSerial = cursor.getLong(i++);
            BeaconAction beaconAction;
            // A serial already seen means the action was built from an earlier row. The same
            // object is added, and the rest of this row's action columns are not read.
            if (beaconActionsMap.containsKey(actionSerial)) {
                beaconActions.add(beaconActionsMap.get(actionSerial));
            } else {
                String message = cursor.getString(i++);
                String deepLinkUrl = cursor.getString(i++);

                // A NULL start or stop column becomes a null Date, which BeaconAction.isOnTime
                // treats as no limit on that side.
                Date timeStart = cursor.isNull(i) ? null : DateUtil.datetime_from_utc(cursor.getString(i));
                ++i;

                Date timeStop = cursor.isNull(i) ? null : DateUtil.datetime_from_utc(cursor.getString(i));
                ++i;

                int onDeparture = cursor.getInt(i++);
                int onArrival = cursor.getInt(i++);
                long lingerSeconds = cursor.getLong(i++);

                String icon = cursor.getString(i++);
                String fallbackDeeplinkUrl = cursor.getString(i++);
                String fallbackMessage = cursor.getString(i++);

                // Flags are stored as integers, and only the value 1 counts as true.
                boolean isBackgroundModeEnabled = cursor.getInt(i++) == 1;
                boolean isInRange = cursor.getInt(i++) == 1;

                // Dwell time beats departure, and departure beats arrival. For example,
                // linger_seconds 30 with on_arrival 1 gives ON_DWELL_TIME with a 30000 ms minimum.
                // If no condition holds, when stays null.
                BeaconAction.ActionWhen when = null;
                if (lingerSeconds > 0) when = BeaconAction.ActionWhen.ON_DWELL_TIME;
                else if (onDeparture == 1) when = BeaconAction.ActionWhen.ON_DEPARTURE;
                else if (onArrival == 1) when = BeaconAction.ActionWhen.ON_ARRIVAL;

                String iconUrl = null, iconName = null;
                if (!TextUtils.isEmpty(icon)) {
                    // Any icon starting with "http", including "https", is stored as a URL; other
                    // non-empty text is an icon name. A null or empty icon leaves both fields
                    // null.
                    if (icon.startsWith("http")) {
                        iconUrl = icon;
                    } else {
                        iconName = icon;
                    }
                }

                // lingerSeconds is converted to milliseconds here, because BeaconAction keeps its
                // dwell condition in milliseconds.
                beaconAction = new BeaconAction(actionSerial, when, timeStart, timeStop,
                        lingerSeconds * 1000, message, deepLinkUrl, iconUrl, iconName,
                        fallbackDeeplinkUrl, fallbackMessage, isBackgroundModeEnabled,
                        isInRange);

                beaconActions.add(beaconAction);
                beaconActionsMap.put(actionSerial, beaconAction);
            }
        }
        cursor.close();

        return beaconDevicesMap;
    }
}
