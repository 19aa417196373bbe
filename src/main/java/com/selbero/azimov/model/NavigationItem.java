/*
 * Holds one navigation entry: display fields plus a Nav target and an options JSON object, both
 * built at construction. initNav takes the target from the link URL when there is one, and then
 * also replaces the tab class with the class that Nav names. Otherwise it looks the target up by
 * the tab class name. Option arguments from the JSON are then added to the Nav. isValid and
 * getFragment both rely on the tab class that results.
 */
package com.selbero.azimov.model;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationItem {

    private static final String TAG = "NavigationItem";

    @Nullable
    private Nav nav;
    private JSONObject optionsJson;
    private int index;
    private int serial;
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private int sectionSerial = -1;
    private String title;
    private String icon;
    @Nullable
    private Class<?> tabClass;
    private String sectionName = "";
    private boolean isSectionPinned;
    @Nullable
    private String linkUrl;

    public NavigationItem(int index, int serial, String title, String icon, @Nullable Class<?> tabClass,
                          String optionsJsonString, int sectionSerial, String sectionName,
                          boolean isSectionPinned, @Nullable String linkUrl)
    {
        this.index = index;
        this.serial = serial;
        this.title = title;
        this.icon = icon;
        this.tabClass = tabClass;
        this.linkUrl = linkUrl;
        // initNav reads linkUrl and tabClass, so both must be assigned before this call.
        initNav(optionsJsonString);
        this.sectionSerial = sectionSerial;
        this.sectionName = sectionName;
        this.isSectionPinned = isSectionPinned;
    }

    /**
     * With a non-empty linkUrl, URI.create throws IllegalArgumentException on malformed input. The
     * class named by the Nav then replaces tabClass and may be null, which makes isValid false.
     * With no linkUrl, tabClass must be non-null because its name is read. If the JSON fails to
     * parse, optionsJson is left as an empty object, so optionsJson is never null afterwards.
     */
    private void initNav(String optionsJsonString) {
        if (!TextUtils.isEmpty(linkUrl)) {
            nav = new Nav(URI.create(linkUrl));
            tabClass = Util.getClassFromString(nav.getClassName());
        } else {
            nav = Nav.byClassName(tabClass.getName());
        }
        if (!TextUtils.isEmpty(optionsJsonString) && nav != null) {
            try {
                optionsJson = new JSONObject(optionsJsonString);
                nav.addArgsFromJson(optionsJson);
            } catch (JSONException e) {
                optionsJson = new JSONObject();
                Log.e(TAG, "error parsing navigation options JSON", e);
            }
        } else {
            optionsJson = new JSONObject();
        }
    }

    public Nav getNav() {
        return nav;
    }

    public int getIndex() {
        return index;
    }

    public int getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getSectionSerial() {
        return sectionSerial;
    }

    public String getSectionName() {
        return sectionName;
    }

    public JSONObject getOptionsJson() {
        return optionsJson;
    }

    /**
     * An item is usable only when a tab class was supplied or resolved from the link.
     */
    public boolean isValid() {
        return getTabClass() != null;
    }

    public boolean isSectionPinned() {
        return isSectionPinned;
    }

    @Nullable
    public Class<?> getTabClass() {
        return tabClass;
    }

    /**
     * Creates the tab class through its no-argument constructor; the class must be a Fragment
     * subclass for the cast to succeed. Instantiation or access failures are logged and null is
     * returned.
     */
    public Fragment getFragment() {
        Fragment fragment = null;
        try {
            fragment = (Fragment) getTabClass().newInstance();
        } catch (InstantiationException e) {
            Log.e(TAG, "getFragment", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getFragment", e);
        }
        return fragment;
    }
}
