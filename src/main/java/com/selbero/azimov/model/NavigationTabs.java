package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.fragments.Discover_Fragment;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.FeedbackList_Activity_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.Matches_Fragment;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.view.InstagramGallery_Fragment;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteQueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a cache for the tab information - hits the database the first time then returns cached information
 *
 */
public class NavigationTabs {

  private final static String TAG = NavigationTabs.class.getName();
  /** The navigation tab array */
  private ArrayList<NavigationItem> tabs = new ArrayList<>();
  /** Holds the tabs instance - singleton */
  private static NavigationTabs instance;

  /** All the old class to new class mappings **/
  private final Map<String, String> mOldClassNameLookup = new HashMap<>();

  /**
   * Hidden Constructor 
   */
  private NavigationTabs(
      Context context) {

    // any changes to class names placed in here!
    
    mOldClassNameLookup.put("Events_ListToday_Activity_Fragment", Schedule_Pager_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("Discover_Activity_Fragment", Discover_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("MyProfile_Activity_Fragment", MyProfile_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("ActionLinks_Activity_Fragment", ActionLinks_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("WebView_Activity_Fragment", WebView_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("InstagramGallery_Activity_Fragment", InstagramGallery_Fragment.class.getSimpleName());
    
    mOldClassNameLookup.put("Game_Activity_Fragment", Game_Fragment.class.getName());
    mOldClassNameLookup.put("AttendeeList_Activity", Matches_Fragment.class.getName());
    mOldClassNameLookup.put("IndexList_Activity_Fragment", IndexList_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("EventCategoryList_Activity_Fragment", EventCategoryList_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("IndexCategoryList_Activity_Fragment", IndexCategoryList_Fragment.class.getSimpleName());
    mOldClassNameLookup.put("VenueCategoryList_Activity_Fragment", VenueCategoryList_Fragment.class.getSimpleName());


    SQLiteQueryBuilder pQueryBuilder = new SQLiteQueryBuilder();
    Projection pProjection = null;

    Cursor c;
    SqliteDB pDB = Database.getDB(context);
    
    // legacymode support
    if (SqliteDB.tableExists(pDB, "navigation_section")) {
      // Legacy schema: the LEFT JOIN keeps navigation rows that have no matching android section;
      // their s_serial and name come back null.
      pQueryBuilder.setTables(String.format("%s AS n LEFT JOIN %s AS s ON %s = %s AND %s = 'android' COLLATE NOCASE",
              "navigation", "navigation_section", "n.navigation_section_ref", "s.serial", "s.device"));

      pProjection = new Projection("n.serial AS n_serial", "s.serial AS s_serial", 
          "title", "icon", "classname", "options", "name", "pinned");
      
      if (SqliteDB.fieldExists(pDB, "navigation", "link_url")) {
        pProjection.addColumn("link_url");
      }
      
      if (SqliteDB.fieldExists(pDB, "navigation", "access_restriction")) {
        pProjection.addColumn("access_restriction");
      }

      // Rows are grouped by section order and then section serial, so tabs of one section stay
      // together, and they are sorted within the section by their own sort_order.
      c = pQueryBuilder.query(pDB.getSQLiteDatabase(), pProjection.columnsSqlArray(),
          "n.device = 'android' COLLATE NOCASE", null, null, null,
          "s.sort_order, s.serial, n.sort_order");
    }
    else {
      pQueryBuilder.setTables("navigation");
      
      // The flat schema has no sections or pinned column, so a constant section serial, an
      // empty name and "not pinned" are selected.
      pProjection = new Projection("serial AS n_serial", "'1' AS s_serial", 
          "title", "icon", "classname", "options", "'' AS name", "0 AS pinned");
      
      if (SqliteDB.fieldExists(pDB, "navigation", "access_restriction")) {
        pProjection.addColumn("access_restriction");
      }

      c = pQueryBuilder.query(pDB.getSQLiteDatabase(), pProjection.columnsSqlArray(),
          "device = 'android' COLLATE NOCASE", null, null, null, "sort_order");
    }

    String pOptions;
    JSONObject pOptionsObject;

    // These two results are discarded. The calls are kept for whatever they do before the tabs are
    // built.
    IndexCategory.hasCategory();
    EventCategory.isEmpty(context);
    
    String className;
    int serial;
    Class<?> tabClass;
    String title;
    String icon;
    String options;
    int sectionSerial;
    String sectionName;
    String linkURL;
    boolean pinned;
    boolean allowed;
    // Reset to null for every row further down, so an auth value from one row never carries over
    // to the next.
    String auth="";
    int i = 0;
    
    // loop over the results and create the nav items
    while (c.moveToNext()) {

    		// A failure on one row is logged and skips only that row; the rest of the menu still
    		// loads.
    		try {
    			allowed=true;

    			// get the options to work out if allowed
    			pOptions = c.getString(c.getColumnIndexOrThrow("options"));
    			if (TextUtils.isEmpty(pOptions)) {
    				pOptionsObject = null;
    			}
    			else {
    				// Options that are not valid JSON are treated as absent rather than failing
    				// the row. The raw string is still kept on the item.
    				try {
    					pOptionsObject = new JSONObject(pOptions);
    				}
    				catch (JSONException pJSONException) {
    					pOptionsObject = null;
    					Log.e(TAG, "NavigationTabs", pJSONException);
    				}
    			}
    			// A real access_restriction column takes priority. The value in the options JSON
    			// is only used when the column is missing or empty.
    			auth = null;
    			int index = c.getColumnIndex("access_restriction");
    			if (index >= 0) {
    				auth = c.getString(index);
    			}

    			// get the class name of the tab
    			className = c.getString(c.getColumnIndexOrThrow("classname"));

    			// A non-empty link_url overrides the classname column with the class resolved by
    			// Nav.
    			index = c.getColumnIndex("link_url");
    			linkURL = "";
    			if (index >= 0) {
    				linkURL = c.getString(index);
    				if (!TextUtils.isEmpty(linkURL)) {
    					Nav pLinkNav = new Nav(URI.create(linkURL));
    					className = pLinkNav.getClassName();
    				}
    			}

            // use the fallback of the option json if not found in the actual column
            if (TextUtils.isEmpty(auth) && pOptionsObject != null) {
    				  auth = pOptionsObject.optString("access_restriction");
            }

    			// Restricted rows are skipped entirely and do not use up an index number.
    			if (!TextUtils.isEmpty(auth) && !Restrictions.getInstance().isAllowed(context, auth)) {
    				allowed = false;
    			}


    			// Rows with no class name, after the link override, are skipped.
    			if (allowed && !TextUtils.isEmpty(className)) {

    				// make sure the fragment names end with _Fragment
    				if(!TextUtils.isEmpty(className) && !className.endsWith("_Fragment")) {
    					// This suffix runs first, so a stored name like "Discover_Activity"
    					// becomes "Discover_Activity_Fragment" and can then match the lookup table
    					// keys.
    					className = className + "_Fragment"; // fixup to include fragment naming convention
    				}
            
    				// need to convert this class name into the new generic index category list type class if necessary
    				if(!TextUtils.isEmpty(className) && className.equals("EventTypeCategoryList_Activity_Fragment")) {
    					// Runs before the table lookup so the rewritten name is then mapped on to
    					// IndexCategoryList_Fragment.
    					className = "IndexCategoryList_Activity_Fragment";
    				}

            // look up the old class name as well to ensure we are directing to the new page class
            String newClassName = mOldClassNameLookup.get(className);
            // Only names found in the table are replaced; any other name is passed on unchanged.
            if (!TextUtils.isEmpty(newClassName)) {
              className = newClassName;
            }

    				// try to work out the tab class for this tab
    				tabClass = Util.getClassFromString(className);

    				// Names that do not resolve to a class are dropped without logging.
    				if (tabClass != null) {

    					// get specific parameters for easier / detailed manipulation
    					serial = c.getInt(c.getColumnIndexOrThrow("n_serial")); // unique serial maintained from the row
    					title = c.getString(c.getColumnIndexOrThrow("title"));
    					icon = c.getString(c.getColumnIndexOrThrow("icon"));
    					options = pOptions; // raw options
    					sectionSerial = c.getInt(c.getColumnIndexOrThrow("s_serial"));
    					sectionName = c.getString(c.getColumnIndexOrThrow("name"));
    					pinned = c.getInt(c.getColumnIndexOrThrow("pinned")) == 1;

    					// add this tab to the array
    					NavigationItem pItem = new NavigationItem(i, serial, title, icon, tabClass, options, sectionSerial, sectionName, pinned, linkURL);

    					// ensure this is actually a navigatable item
    					if (pItem.getNav() != null) {

    						// add tab
    						tabs.add(pItem);

    						// increment counter
    						i++;
    					}
    				}
    			}
    		}
    		catch(Exception e) {
    			Log.e(TAG, "Error during navigation tabs setup", e);
    		}
    }

    // The cursor is not closed if an exception escapes the loop. Per-row failures are caught
    // inside the loop, so they do not skip this.
    c.close();
  }

  /**
   * @param context
   * @return the tab information
   */
  public synchronized static NavigationTabs getInstance(
      Context context) {
    if (instance == null) {
      // The application context is stored so the singleton does not hold on to an Activity.
      instance = new NavigationTabs(context.getApplicationContext());
    }

    return instance;
  }
  
  /**
   * Reset the instance
   */
  public synchronized static void resetInstance() {
    // This rebuilds the instance from the database straight away instead of clearing it and
    // waiting for the next getInstance call.
    instance = new NavigationTabs(Controller.getContext());
  }

  /**
   * @return the index of the last tab with the given title, or -1 if none
   */
  public int getIndexByTitle(
      String pTitle) {
    int index = -1;

    if (!TextUtils.isEmpty(pTitle)) {
      // The loop keeps going after a match, so the last tab with this title wins. Title comparison
      // is case-sensitive.
      for (int i = 0; i < tabs.size(); i++) {
        if (pTitle.equals(tabs.get(i).getTitle())) {
          index = i;
        }
      }
    }

    return index;
  }

  /**
   * @return the tabs in the nav menu
   */
  public ArrayList<NavigationItem> getTabs() {
    return tabs;
  }

  /**
   * Returns the tab title for a given classname
   * 
   * @param clazz
   * @return
   */
  public String getTitle(
      String clazz) {
    String title = "";
    if (TextUtils.isEmpty(clazz)) {
      title = "";
    }
    else {
      // strip out the package structure if it exists
      int i = clazz.lastIndexOf(".");
      // i > 0 leaves a string that starts with "." unchanged; "a.b.Foo" becomes "Foo".
      if (i > 0) {
        clazz = clazz.substring(i + 1);
      }

      // split these different classes based on their type -
      // any other class uses an generic lookup
      
      
      if (clazz.contains("Index")) {
        title = getTitle("Index", clazz);
      }
      else if (clazz.contains("Events") || clazz.contains("Schedule")) {
        title = getTitle("Events", clazz);
      }
      else if (clazz.contains("Attendee")) {
        title = getTitle("Attendee", clazz);
      }
      else if (clazz.contains("Venue")) {
        title = getTitle("Venue", clazz);
      }
      else {
        title = getTitle("", clazz);
      }
    }

    return title;
  }

  /**
   * Returns the title based on some parameter, such as Index or Events
   * 
   * @param keyWord
   * @return
   */
  public String getTitleByKeyWord(
      String keyWord) {
    return getTitle(keyWord, "");
  }
  

  /**
   * Returns the title of the single tab matching the keyword, or a configured fallback title
   * 
   * @param keyWord
   * @param classShortName
   * @return
   */
  private String getTitle(
      String keyWord,
      String classShortName) {

    // check for a keyword to filter by
    if (!TextUtils.isEmpty(keyWord)) {

      // count the keywords
      int keywordCount = 0;
      String tabTitle = "";
      boolean hasCategoryFilter = false;
      
      // get tab matching index (if any - we cannot rule out
      // that a more comprehensive tab has been added to dao.)
      for (NavigationItem tab : tabs) {

        // The keyword is matched against the fully qualified class name, so a match in the package
        // part also counts.
        if (tab.getTabClass().getName().contains(keyWord))
          if (!TextUtils.isEmpty(tab.getNav().getCategory()) && tab.getNav().getTopFilter()<0 && !tab.getNav().isLogout()) {
            tabTitle = tab.getTitle();
            keywordCount++;
            
            // If two or more tabs match, none of their titles is preferred and the configured
            // fallback title is used instead.
            if(keywordCount > 1) {
              hasCategoryFilter = true;
              break; // break now as there are multiple categories
            }
          }
      }
      
      // This returns a tab title only when exactly one category tab matched.
      if (!hasCategoryFilter && keywordCount != 0) {
        return tabTitle;
      }
      else {
        
        // For keywords not listed here, such as "Schedule", execution falls through to the
        // classShortName lookup. With an empty classShortName that gives "".
        if(keyWord.contains("Index")) {
          return Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext().getString(R.string.speakers));
        }
        else if(keyWord.contains("Event")) {
          return Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext().getString(R.string.schedule));
        }
        else if(keyWord.contains("Attendee")) {
          return Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext().getString(R.string.attendees));
        }
        else if(keyWord.contains("Venue")) {
          return Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext().getString(R.string.venues));
        }
        
                
      }
    }
    
    if (TextUtils.isEmpty(classShortName)) {
      return "";
    }
    else {
      if(Controller.getContext() == null) return "";
      // The key is the package prefix plus the short name, for example
      // "com.selbero.azimov.Discover_Fragment". If nothing is configured the result is "".
      return Settings.getString("com.selbero.azimov." + classShortName, "");
    }
  }

  /**
   * Returns a tab by number if valid
   * 
   * @param pos
   * @return
   */
  public String getTitle(
      int pos) {
    // An out-of-range position returns null, unlike the String overloads, which return "".
    if (pos >= 0 && pos < tabs.size()) {
      return tabs.get(pos).getTitle();
    }

    return null;
  }
  
  /**
   * Return the first fragment - the first one marked as default selection - defaults to the very first one
   * 
   * @return
   */
  public Fragment getFirstFragment() {
    for(NavigationItem item : tabs) {
      // This throws if tabs is empty or the first default tab's Nav fails to build a fragment.
      // Items are only added when getNav() is non-null, so the loop can call it without a null
      // check.
      if(item.getNav().isDefaultSelection()) return item.getFragment();
    }
    
    // This throws IndexOutOfBoundsException when no tabs were loaded.
    return tabs.get(0).getFragment();
  }
  
  /**
   * @return the first Nav - defaults to the very first one
   */
  public Nav getFirstNav() {
    Nav nav = null;
    for(NavigationItem item : tabs) {
      nav = item.getNav();
      if(nav != null && nav.isDefaultSelection()) return nav;
    }
    
    // This also throws IndexOutOfBoundsException when no tabs were loaded.
    return tabs.get(0).getNav();
  }

  /**
   * @return true if this cache has a feedback list
   */
  public boolean hasFeedbackList() {
    return hasClass(FeedbackList_Activity_Fragment.class);
  }

  public boolean hasClass(
      Class<?> clazz) {
    for (NavigationItem tab : getTabs()) {
      // Subclasses of clazz also count as a match.
      if (clazz.isAssignableFrom(tab.getTabClass())) {
        return true;
      }
    }
    return false;
  }
}
