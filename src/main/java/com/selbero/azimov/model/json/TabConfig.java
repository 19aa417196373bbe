package com.selbero.azimov.model.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TabConfig provides functions to work with FavTabs
 */
public class TabConfig {
    /**
     * Tag
     */
    private static final String TAG = TabConfig.class.getName();
    /**
     * JSON tab tag
     */
    public static final String JSON_TAB_NAME = "tab_name";
    /**
     * JSON type tag
     */
    public static final String JSON_TYPE = "type";
    /**
     * JSON table  tag
     */
    public static final String JSON_TABLE = "sql_table";
    /**
     * Style tag
     */
    private static final String JSON_STYLE = "style";
    /**
     * The max degree of the tree structure to save
     */
    public static final String JSON_MAX_DEGREE = "max_degree";
    /**
     * Tags split char
     */
    public static final String JSON_SPLIT_CHAR = ",";
    /**
     * List of FAV tabs
     */
    List<FavTab> mTabList = new ArrayList<FavTab>();

    /**
     * Config json parsing and population of model
     *
     * @param tabJson
     */
    public TabConfig(JSONArray tabJson) {
        // An entry that fails to parse is logged and dropped, so later tabs shift down and
        // positions count only the valid entries.
        for (int i = 0; i < tabJson.length(); i++) {
            try {
                JSONObject curTab = tabJson.getJSONObject(i);

                // "tab_name" is the only required key; a missing name throws and the whole entry
                // is skipped.
                String tabName = curTab.getString(JSON_TAB_NAME);

                // A missing table becomes "", so getTable() is never null for parsed tabs.
                String table = curTab.optString(JSON_TABLE);

                // With no "type" key the tab has no types and never matches in isTypeInList() or
                // the objectTypes filters.
                String[] types = new String[0];
                if (curTab.has(JSON_TYPE)) {
                    String typesStr = curTab.getString(JSON_TYPE);
                    // remove " " --- "et, e" => "et,e"
                    typesStr = typesStr.replaceAll(" ", "");

                    // For example "et, e" becomes {"et", "e"}; an empty string gives {""}.
                    types = typesStr.split(JSON_SPLIT_CHAR);
                }

                // Display style
                String style = curTab.optString(JSON_STYLE);

                // The max degree of the tree structure to save
                int maxDegree = curTab.optInt(JSON_MAX_DEGREE);

                // A missing "max_degree" gives 0, and a missing "style" gives "".
                FavTab parsedTab = new FavTab(types, table, tabName, style, maxDegree);

                mTabList.add(parsedTab);
            } catch (JSONException e) {
                Log.e(TAG, "TabConfig", e);
            }
        }
    }

    /**
     * Find out if type of object is marked for displaying on the current tab
     *
     * @param type Object type
     * @return true if object type is marked
     */
    public boolean isTypeInList(String type) {

        for (FavTab curTab : mTabList) {
            for (String curType : curTab.getTypes()) {
                if (curType.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Find out the tab name for the {@link FavTab}
     *
     * @param tableName Table name
     * @return Tab name
     */
    public String getTabNameForTableName(String tableName) {
        for (FavTab curTab : mTabList) {
            // Matching is case-sensitive here, unlike isTableInList(); the first match wins and no
            // match returns "".
            if (curTab.getTable().equals(tableName)) {
                return curTab.getTabName();
            }
        }

        return "";
    }

    /**
     * Find out if type of object is marked for displaying on the current tab
     *
     * @param table Table type
     * @return true if object type is marked
     */
    public boolean isTableInList(String table) {

        for (FavTab curTab : mTabList) {
            if (curTab.getTable().equalsIgnoreCase(table)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get tab list
     *
     * @return List of tabs
     */
    public List<FavTab> getTabList() {
        // This is the live list, not a copy, so callers that change it change this config.
        return mTabList;
    }

    /**
     * Get Number of tabs
     *
     * @return Number of tabs
     */
    public int getNumOfTabs() {
        return mTabList.size();
    }

    /**
     * Get Number of tabs for specified object types
     *
     * @return Number of tabs
     */
    public int getNumOfTabs(@Nullable String objectTypes) {
        if (objectTypes != null) {
            int numOfCategories = 0;

            // The split does not strip spaces the way the constructor does, so "et, e" yields " e"
            // with a leading space.
            String[] objectTypesArray = objectTypes.split(JSON_SPLIT_CHAR);
            for (FavTab curTab : mTabList) {
                // Counts tabs for which containsAllElements() holds between the requested types
                // and the tab's types; the order of those two arguments sets the direction of the
                // test.
                if (ArrayUtil.containsAllElements(objectTypesArray, curTab.getTypes())) {
                    numOfCategories++;
                }
            }

            return numOfCategories;
        }

        return mTabList.size();
    }

    /**
     * Get list of tab names
     *
     * @return String[]
     */
    public String[] getTabNames() {
        String[] tabNames = new String[mTabList.size()];
        for (int i = 0; i < mTabList.size(); i++) {
            tabNames[i] = mTabList.get(i).getTabName();
        }

        return tabNames;
    }

    /**
     * Get list of tab names
     *
     * @return String[]
     */
    public String[] getTabNames(@NonNull String objectTypes) {
        // The array is sized by the same filter as the loop below, so the two must stay in step or
        // the index overflows.
        String[] tabNames = new String[getNumOfTabs(objectTypes)];

        int tabIndex = 0;
        String[] objectTypesArray = objectTypes.split(JSON_SPLIT_CHAR);

        for (FavTab curTab : mTabList) {
            if (ArrayUtil.containsAllElements(objectTypesArray, curTab.getTypes())) {
                tabNames[tabIndex] = curTab.getTabName();

                tabIndex++;
            }
        }

        return tabNames;
    }

    /**
     * Get tab name by index
     *
     * @param position Tab position
     * @return Tab name
     */
    public String getTabNameAt(int position) {
        return getTabNames()[position];
    }

    /**
     * Get tab name by index for specified object types
     *
     * @param position Tab position
     * @return Tab name
     */
    public String getTabNameAt(int position, @Nullable String objectTypes) {
        if (objectTypes != null) {
            int tabIndex = 0;
            String[] objectTypesArray = objectTypes.split(JSON_SPLIT_CHAR);

            for (FavTab curTab : mTabList) {
                if (ArrayUtil.containsAllElements(objectTypesArray, curTab.getTypes())) {
                    // When fewer tabs match than position + 1, tabIndex ends at the match count
                    // and the lookup below throws ArrayIndexOutOfBoundsException.
                    if (tabIndex == position) {
                        break;
                    }

                    tabIndex++;
                }
            }

            return getTabNames(objectTypes)[tabIndex];
        }

        return getTabNames()[position];
    }

    /**
     * Get tab by index
     *
     * @param position Tab position
     * @return FavTab
     */
    public FavTab getTabAt(int position) {
        return mTabList.get(position);
    }

    /**
     * Get tab by index for specified object types
     *
     * @param position Tab position
     * @return FavTab
     */
    public FavTab getTabAt(int position, @Nullable String objectTypes) {
        if (objectTypes != null) {
            int tabIndex = 0;
            String[] objectTypesArray = objectTypes.split(JSON_SPLIT_CHAR);

            for (FavTab curTab : mTabList) {
                if (ArrayUtil.containsAllElements(objectTypesArray, curTab.getTypes())) {
                    if (tabIndex == position) {
                        return curTab;
                    }

                    tabIndex++;
                }
            }
        }

        // Reached both with no filter and when the filter finds fewer than position + 1 tabs; in
        // that case an unfiltered tab is returned.
        return mTabList.get(position);
    }

    /**
     * Get the position of the tab by tab name or -1 if none
     *
     * @param tabName Name of the tab
     * @return Tab position
     */
    public int getTabPosition(String tabName) {
        for (int i = 0; i < mTabList.size(); i++) {
            // Case-insensitive, and returns the first matching tab.
            if (mTabList.get(i).getTabName().equalsIgnoreCase(tabName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Tab object with all the needed parameters for showing data
     */
    public class FavTab {

        /**
         * Array of valid object types to display in this tab
         */
        private String[] mTypes;

        /**
         * Table name where to look for the object types
         */
        private String mTable;

        /**
         * Name to show in UI
         */
        private String mTabName;

        /**
         * Style of object display {@code fav, note}
         */
        private String mStyle;

        /**
         * The max degree of the tree structure to save
         */
        private int mMaxDegree;

        /**
         * Tab constructor
         *
         * @param types
         * @param table
         * @param tabName
         * @param style
         * @param maxDegree tree structure degree
         */
        public FavTab(String[] types, String table, String tabName, String style, int maxDegree) {
            // The types array is stored as given, so later changes to it by the caller show
            // through getTypes().
            this.mTypes = types;
            this.mTable = table;
            this.mTabName = tabName;
            this.mStyle = style;
            this.mMaxDegree = maxDegree;
        }

        public String[] getTypes() {
            return mTypes;
        }

        public void setTypes(String[] types) {
            this.mTypes = types;
        }

        public String getTable() {
            return mTable;
        }

        public void setTable(String table) {
            this.mTable = table;
        }

        public String getTabName() {
            return mTabName;
        }

        public void setTabName(String tabName) {
            this.mTabName = tabName;
        }

        public String getStyle() {
            return mStyle;
        }

        public int getMaxDegree() {
            return mMaxDegree;
        }

    }
}
