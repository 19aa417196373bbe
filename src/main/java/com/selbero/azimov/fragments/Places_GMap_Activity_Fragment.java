/*
 * Host fragment that puts the configured map content fragment inside its own FrameLayout
 * container. On a fresh start it first applies the region requested by its navigation data. The
 * content fragment gets this fragment's arguments and also receives back presses. The host
 * supplies the category filter as a right drawer and adds a List action that posts a navigation to
 * a venue page.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.Util;

public class Places_GMap_Activity_Fragment
  extends AzimovFragmentImpl {
  private static final String TAG = Places_GMap_Activity_Fragment.class.toString();
  
  /**
   * Child content fragment created in onViewCreated; onBackPress forwards to it.
   */
  private Fragment mFragment;
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    FragmentManager childFragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    
    // A new content fragment replaces the container's content each time the view is created,
    // including after restore.
    mFragment = getFragment(savedInstanceState);
    transaction.replace(R.id.layout, mFragment);
    transaction.commit();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    FrameLayout layout = new FrameLayout(getApplicationContext());
    // The container needs this id so transaction.replace can find it among the views.
    layout.setId(R.id.layout);
    return layout;
  }
  
  /**
   * Returns the fragment to be used for this activity
   * 
   * @return the fragment
   */
  protected Fragment getFragment(Bundle savedInstance) {
    Bundle args = getArguments();
    
    // set current map region?
    if(savedInstance == null) {
      Nav nav = getNav();
      if(nav != null && nav.getRegion() > -1) {
        MapRegion.setCurrentMapRegionSerial(getApplicationContext(), nav.getRegion());
      }
    }
    final Fragment places_f = getContentFragment();
    // The content fragment receives the same arguments as this host.
    places_f.setArguments(args);
    
    return places_f;
  }
  
  @Override
  public Fragment getRightDrawer() {
    // There is no right drawer when categories are disabled.
    return VenueFilter_F.isCategoriesEnabled(Controller.getContext()).booleanValue()
      ? new VenueFilter_F()
      : null;
  }
  
  
  public static Fragment getContentFragment() {
    String classNameMapFragment = Settings.getString("map_fragment_classname");
    // The class name comes from settings, with Places_F.class passed as the default.
    return Util.getFragmentFromString(classNameMapFragment, Places_F.class);
  }
  
  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

    // Cleanup
    menu.clear();

    if(Settings.getBoolean("CONFIG_show_map_venue_list", true)) {
      // List maps action
      Drawable d = getResources().getDrawable(R.drawable.ic_menu_sort_alphabetically);
      Theme.tintDrawableWithColor(getApplicationContext(), d, R.color.actionbar_textColor);
      MenuItem listItem = menu.add(Settings.getString("SEMANTICS_actionbar_venue_list_text", "List"))
          .setIcon(d)
          .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
          launchVenuesList();
          return true;
        }
      });
      // The text label is shown beside the icon only when configured; otherwise the item is
      // icon-only but always shown.
      if(Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", false)) {
        MenuItemCompat.setShowAsAction(
            listItem, 
            MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      }
      else {
        MenuItemCompat.setShowAsAction(listItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
    }
    
    super.onCreateOptionsMenu(menu, inflater);
  }

  protected void launchVenuesList() {
    String page = "/venue_categories";
    // With no venue categories, or when forced by config, the flat venue list is opened instead of
    // the category page.
    if(VenueCategory.isEmpty(getApplicationContext()) 
        || Settings.getBoolean("CONFIG_map_force_venue_list", false)) {
      page = "/venues";
    }
    BusProvider.post(new ReplaceInfo(new Nav(page)));
  }

  @Override
  public boolean onBackPress() {
    // Requires the content fragment to implement OnBackPressListener. Without a content fragment,
    // the back press is not consumed.
    return mFragment != null ? ((OnBackPressListener) mFragment).onBackPress() : false;
  }


}
