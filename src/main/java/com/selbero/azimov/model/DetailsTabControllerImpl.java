/*
 * Splits one details screen into tabs and builds a scrolling view for each tab. The constructor
 * reads the tabs and their section styles for one display type from details_display_tabs and
 * details_display. It fills mTabNames, one empty section list per tab in mSectionByTab, and a
 * style-to-index map, then copies the tabs into mLoadedTabs. indexSections rebuilds from
 * mLoadedTabs, puts each section into the tab mapped to its style (tab 0 when none), and then
 * drops tabs that received nothing. From then on, every position argument refers to this pruned
 * order. getTabViewFor builds each tab's view once and caches it until the next indexSections
 * call.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.SectionWithListView;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.pojo.sections.LabelSection;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteException;

public class DetailsTabControllerImpl implements DetailsTabController
{

    private static final String TAG = DetailsTabControllerImpl.class.toString();

    public static final String TABLE_NAME = "details_display_tabs";

    /**
     * Tabs currently shown, index-aligned with mSectionByTab; indexSections removes entries whose
     * section list stayed empty, so positions here can differ from load order.
     */
    List<DetailsTab> mTabNames = new ArrayList<>();

    /**
     * Every tab as loaded, in load order, so that indexSections can start again from all of them.
     */
    List<DetailsTab> mLoadedTabs = new ArrayList<>();

    /**
     * Maps a style to the tab's index in load order; when a style is listed by several tabs, the
     * tab read last wins because put overwrites.
     */
    Map<DetailsDisplay.EStyle, Integer> mStyleToTabMap = new HashMap<>();

    /**
     * One section list per tab, at the same positions as mTabNames; getNumberOfTabs reports its
     * size.
     */
    List<List<DetailsSection>> mSectionByTab = new ArrayList<>();

    /**
     * Built tab views keyed by position; indexSections clears it because reassigning and pruning
     * can move tabs to other positions.
     */
    Map<Integer, View> mTabViews = new HashMap<>();

    /**
     * Only attached to scroll views that received the dummy header view; each change posts the new
     * vertical offset on the bus.
     */
    AzimovScrollView.ScrollViewListener mScrollViewListener = new AzimovScrollView
            .ScrollViewListener()
    {
        @Override
        public void onScrollChanged( AzimovScrollView scrollView, int x, int y, int oldx,
                                     int oldy )
        {
            try
            {
                BusProvider.post( new OnDetailListScrollEvent( y ) );
            }
            catch ( Exception ex )
            {
                // Failures while posting are only logged, so a bus problem does not interrupt
                // scrolling.
                Log.e( TAG, ex.getMessage() );
            }
        }
    };

    private final Context mContext; ///< Context

    /**
     * Constructor.
     *
     * @param displayType The display type
     */
    public DetailsTabControllerImpl( String displayType )
    {
        super();

        // Kept for every view, theme and string lookup this controller makes.
        mContext = Controller.getContext(); ///< Get the context

        // Load sections
        loadSections( displayType );
    }

    /**
     * Load the sections in the display.
     */
    private void loadSections( String displayType )
    {
        final SqlQuery sqlQuery = new SqlQuery();
        // The inner join returns only tabs that have at least one details_display row of the given
        // type, one row per tab ordered by sort_order. GROUP_CONCAT joins that tab's styles with
        // commas, which the split below relies on.
        sqlQuery.sqlAppend( "SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt" +
                ".serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order" );
        sqlQuery.sqlArgsAppend( displayType );

        try
        {
            // Counts rows in read order, so each tab's value becomes its position in mTabNames,
            // mSectionByTab and the style map.
            int tabCounter = 0;
            Cursor c = Database.getDB().query( sqlQuery );
            while ( c.moveToNext() )
            {
                int serial = c.getInt( 0 );
                String name = c.getString( 1 );
                mTabNames.add( new DetailsTab( serial, name ) );
                String sectionsConcated = c.getString( 2 );

                // For example "header,description" maps HEADER and DESCRIPTION to this tab's
                // index; names are upper-cased to match the enum constants.
                for ( String styleName : sectionsConcated.split( "," ) )
                {
                    try
                    {
                        final DetailsDisplay.EStyle eStyle = DetailsDisplay.EStyle.valueOf
                                ( styleName.toUpperCase() );
                        mStyleToTabMap.put( eStyle, tabCounter );
                    }
                    catch ( IllegalArgumentException ex )
                    {
                        // An unknown style name is only logged; sections of that style later fall
                        // back to tab 0.
                        Log.i( TAG, styleName + " is not found" );
                    }
                }
                // Adding one list per row keeps mSectionByTab the same length and order as
                // mTabNames.
                mSectionByTab.add( new ArrayList<DetailsSection>() );
                tabCounter++;
            }
            c.close();

        }
        catch ( SQLiteException e )
        {

        }

        // With no rows read, a placeholder tab with serial -1 is added so that position 0 exists
        // for the fallback in indexSections.
        if ( mTabNames.isEmpty() )
        {
            mTabNames.add( new DetailsTab( "Not shown" ) );
        }
        if ( mSectionByTab.isEmpty() )
        {
            mSectionByTab.add( new ArrayList<DetailsSection>() );
        }
        // The same DetailsTab objects are shared with mTabNames, so setSection on a shown tab also
        // affects the loaded copy.
        mLoadedTabs.addAll( mTabNames );

    }

    /**
     * index the given detail sections. This method iterates through
     * the given sections and put them in corresponding view.
     *
     * @param sections a list of all sections of the page
     */
    @Override
    public void indexSections( List<DetailsSection> sections )
    {
        // Every loaded tab is brought back with an empty section list, so the indexes in
        // mStyleToTabMap match the lists again after an earlier call pruned empty tabs.
        clearSectionsInTabs();
        // Cached views hold the previous assignment and positions, so they must be rebuilt.
        mTabViews.clear();
        for ( DetailsSection section : sections )
        {
            /**
             * First we determine to which tab the section should
             * be assigned to.
             */
            Integer tabPosition = mStyleToTabMap.get( section.getStyle() );
            // Styles that are missing from the map, including names rejected while loading, go to
            // the first tab.
            if ( tabPosition == null )
            {
                tabPosition = 0;
            }
            /**
             * Then we add the section to the corresponding tab based on the calculation above.
             */
            List<DetailsSection> sectionsInTab = mSectionByTab.get( tabPosition );
            sectionsInTab.add( section );
            // A later section with tab extras in the same tab replaces an earlier one, because
            // setSection overwrites; the tab name then shows that section's count.
            if ( section.hasTabExtras() )
            {
                final DetailsTab detailsTab = mTabNames.get( tabPosition );
                detailsTab.setSection( section );
            }

        }
        // Tracks the position in mTabNames of the list the iterator is on and advances only when a
        // list is kept, because each removal shifts later tabs down. For example, sizes [2,0,1]
        // remove index 1 while the counter is 1, and the last list stays at position 1.
        int tab_position_counter = 0;
        /**
         * In the end, tabs without any section are removed.
         */
        for ( Iterator<List<DetailsSection>> iterator = mSectionByTab.iterator(); iterator
                .hasNext(); )
        {
            List<DetailsSection> detailsSections = iterator.next();
            if ( detailsSections.size() == 0 )
            {
                iterator.remove();
                mTabNames.remove( tab_position_counter );
            }
            else
            {
                tab_position_counter += 1;
            }
        }
    }

    /**
     * Clear the sections assigned to each tab, restoring the tabs pruned by an earlier call.
     */
    private void clearSectionsInTabs()
    {
        // Clearing extras with setSection(null) keeps a count from an earlier call from lingering
        // on a tab that no longer has such a section.
        mTabNames.clear();
        mSectionByTab.clear();
        for ( DetailsTab tab : mLoadedTabs )
        {
            tab.setSection( null );
            mTabNames.add( tab );
            mSectionByTab.add( new ArrayList<DetailsSection>() );
        }
    }

    // *********************** DETAILS TAB CONTROLLER INTERFACE METHODS
    @Override
    public String getTabName( int position )
    {
        // Position is in the pruned order; without a section the name ends with a trailing space.
        final DetailsTab detailsTab = mTabNames.get( position );
        return detailsTab.getTabName();
    }

    @Override
    public View getTabViewFor( int position, int dummyHeaderHeight )
    {
        // A cached view is reused; the else branch detaches it from any earlier parent, since a
        // view can only have one parent before the caller adds it again.
        View tabView = mTabViews.get( position );
        if ( tabView == null )
        {
            // Create the scroll view
            final AzimovScrollView scrollView = new AzimovScrollView( mContext );
            scrollView.setFillViewport( true );
            // create the containing linear layout
            final LinearLayout sectionsHolder = new LinearLayout( mContext );
            sectionsHolder.setOrientation( LinearLayout.VERTICAL );
            final List<DetailsSection> sections = getSectionsInTab( position );

            // Starts with an empty label so that the first section with a title creates a header.
            LabelSection currentLabelSection = new LabelSection();
            // A tab whose only section shows a list view gets the header height passed into that
            // section instead of a spacer. Otherwise a spacer of that height goes first and the
            // scroll listener is attached so that scrolling is reported.
            if ( sections.size() == 1 && sections.get( 0 ) instanceof SectionWithListView )
            {
                ( ( SectionWithListView ) sections.get( 0 ) ).setDummyHeaderHeight
                        ( dummyHeaderHeight );
            }
            else if ( sectionsHolder.getChildCount() == 0 || sectionsHolder.getChildAt( 0 )
                    .getId() != R.id.detail_header_dummy )
            {
                // add the dummy header view
                sectionsHolder.addView( getDummyView( dummyHeaderHeight ) );
                scrollView.setScrollViewListener( mScrollViewListener );
            }

            for ( DetailsSection section : sections )
            {
                final View tabSectionView = section.createView();
                ViewGroup.LayoutParams params = tabSectionView.getLayoutParams();
                // Views that come without params default to full width and wrapped height.
                if ( params == null )
                {
                    params = new LinearLayout
                            .LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout
                                    .LayoutParams.WRAP_CONTENT );
                }
                // Side margins are only applied when the params can hold margins.
                if ( section.hasPadding() && params instanceof ViewGroup.MarginLayoutParams )
                {
                    final ViewGroup.MarginLayoutParams marginLayoutParams = ( ViewGroup
                            .MarginLayoutParams ) params;
                    setMarginInLayoutParams( marginLayoutParams );
                }

                // setupHeader may add a label view to sectionsHolder, so this must run before the
                // section view is added below it.
                if ( section.hasHeader() )
                {
                    currentLabelSection = setupHeader( sectionsHolder, currentLabelSection,
                            section );
                }
                sectionsHolder.addView( tabSectionView, params );
            }
            scrollView.addView( sectionsHolder );
            tabView = scrollView;
            mTabViews.put( position, tabView );
        }
        else
        {
            ViewGroup parent = ( ( ViewGroup ) tabView.getParent() );
            if ( parent != null )
            {
                parent.removeView( tabView );
            }
        }
        return tabView;
    }

    @Override
    @Nullable
    public View getTabViewFromCache( int position )
    {
        // Returns null when the tab has not been built yet, or since the last indexSections call.
        return mTabViews.get( position );
    }

    private View getDummyView( int dummyHeaderHeight )
    {
        final View dummy = new View( mContext );
        dummy.setId( R.id.detail_header_dummy );
        // One pixel wide and as tall as the header, so it only reserves space; the id marks it as
        // the header spacer.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( 1,
                dummyHeaderHeight );
        dummy.setLayoutParams( layoutParams );
        return dummy;
    }

    private LabelSection setupHeader( LinearLayout sectionsHolder, LabelSection currentLabelSection,
                               DetailsSection section )
    {
        // Consecutive sections whose titles match ignoring case share one label, and a new label
        // view is added only when the title changes. For example, titles "Info", "info", "Links"
        // produce two labels. An empty title joins no label and leaves the current one in place.
        // The label that is current afterwards is returned for the next section.
        final String sectionHeader = section.getHeaderTitle();
        if ( !TextUtils.isEmpty( sectionHeader ) )
        {
            final String currentHeader = currentLabelSection.getHeaderTitle();
            if ( !sectionHeader.equalsIgnoreCase( currentHeader ) )
            {
                currentLabelSection = new LabelSection();
                final View headerView = currentLabelSection.createView();
                final LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT );

                if ( currentLabelSection.hasPadding() )
                {
                    setMarginInLayoutParams( layoutParams );
                }

                sectionsHolder.addView( headerView, layoutParams );
            }
            // The section is recorded under the label, whether the label was just created or
            // carried over.
            currentLabelSection.addSubSection( section );
        }
        return currentLabelSection;
    }

    /**
     * Applies the side margin from the theme to the given layout params.
     */
    private void setMarginInLayoutParams( ViewGroup.MarginLayoutParams marginLayoutParams )
    {
        // The theme dimension is truncated to an int before dpToPixel converts it, so 16.5 becomes
        // 16; only the left and right margins are set.
        final int sidePadding = Util.dpToPixel( Theme.GetDimension.with( mContext )
                .res( R.dimen.details_side_margin ).getDimensionFloat().intValue() );
        marginLayoutParams.setMargins( sidePadding, 0, sidePadding, 0 );
    }

    /**
     * Returns a list of details sections contained in the tab with the given position.
     *
     * @param position the position of the tab which is sought for the sections.
     * @return a list of all DetailsSection.
     */
    public List<DetailsSection> getSectionsInTab( int position )
    {
        return mSectionByTab.get( position );
    }

    /**
     * This method returns the total number of the tabs.
     *
     * @return total number of tabs.
     */
    @Override
    public int getNumberOfTabs()
    {
        // After indexSections this is the pruned tab count, which matches mTabNames.
        return mSectionByTab.size();
    }

    /**
     * Get the position of the tab defined by tabSerial.
     *
     * @return The position of the tab in the list of tabs.
     */
    @Override
    public int getPositionByTabSerial( int tabSerial )
    {
        // Starts at 0, so an unknown serial gives the first tab, just like a match at position 0.
        int counter = 0;
        for (int i = 0; i < mTabNames.size(); i++)
        {
            DetailsTab detailsTab = mTabNames.get( i );
            int serial = detailsTab.getSerial();
            if ( serial == tabSerial )
            {
                counter = i;
                break;
            }
        }

        return counter;
    }

    @Override
    public void onTabSelected( int position )
    {
        // Every section in the selected tab is notified, in the order they were indexed.
        final List<DetailsSection> detailsSections = mSectionByTab.get( position );
        for ( DetailsSection detailsSection : detailsSections )
        {
            detailsSection.onTabSelected();
        }
    }

    public void onDestroy() {

        // Only the field is cleared; views already cached in mTabViews are not touched.
        mScrollViewListener = null;

    }

    /**
     * A tab row: the serial comes from the database, or is -1 for the placeholder, with an
     * optional section whose tab count is added to the name.
     */
    private class DetailsTab
    {
        private String mName;

        private int mSerial;

        private DetailsSection mSection;

        public DetailsTab( String name )
        {
            this( -1, name );
        }

        public DetailsTab( int serial, String name )
        {
            mSerial = serial;
            mName = name;
        }

        public String getTabName()
        {
            // For example "Photos" with a count of "12" gives "Photos 12".
            return mName + " " + getExtra();
        }

        public void setSection( DetailsSection section )
        {
            mSection = section;
        }

        private String getExtra()
        {
            String extra = "";
            if ( mSection != null )
            {
                extra = mSection.getTabCount();
            }
            return extra;
        }

        public int getSerial()
        {
            return mSerial;
        }
    }
}
