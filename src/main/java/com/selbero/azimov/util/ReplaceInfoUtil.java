package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.UrbanAirship;

/**
 * This class handles objects giving a command to replace an item
 * <p/>
 * Also, of note: this handles the alert logic too
 */
public class ReplaceInfoUtil {


    public static void post(DataObject dataObject) {
        dataObject.openDetails();
    }

    /***
     * Posts a nav object: adds its urbanairship tags, then posts an alert or a replace event
     *
     * @param nav   {@link Nav} to post
     */
    public static void post(Nav nav) {
        /**
         * Adds urbanairship tags from the navitem as an action, if available
         */
        String tags = nav.getUaTags();
        // Each comma-separated tag is added as is, with no trimming, so "a, b" adds " b".
        if (!TextUtils.isEmpty(tags)) {
            String[] contents = tags.split(",");
            for (String content : contents) {
                UrbanAirship.addTag(content);
            }
        }

        // An alert message takes precedence. A replace event is posted only when there is no alert
        // and the screen is valid.
        if (!TextUtils.isEmpty(nav.getAlertMessage())) {
            BusProvider.post(new AlertInfo(nav));
        } else if (nav.isValidScreen()) {
            BusProvider.post(new ReplaceInfo(nav));
        }
    }
}
