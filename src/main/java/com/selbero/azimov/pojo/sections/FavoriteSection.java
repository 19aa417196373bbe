package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * A row that adds the object to the favorites (My Schedule) or takes it out.
 */
public class FavoriteSection extends DetailsSectionImpl {

    /**
     * True when initFavoriteViewWith left the icon gone; getStatus then keeps the section off the
     * page.
     */
    private boolean mNotFavoritable;

    /**
     * Create the section from its details_display row
     */
    public FavoriteSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView() {
        View view = View.inflate(getContext(), R.layout.section_favorite, null);
        final FavoriteView favoriteView = (FavoriteView) view.findViewById(R.id.favorite);
        favoriteView.initFavoriteViewWith(mDataObject, "", getActivity());
        // an object that cannot be a favorite gets no icon
        mNotFavoritable = favoriteView.getVisibility() == View.GONE;
        ((TextView) view.findViewById(R.id.title)).setText(R.string.details_add_favorite);
        // A tap anywhere on the row is forwarded to the icon, so toggling the favorite stays in
        // the icon's own click handling.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteView.performClick();
            }
        });
        return view;
    }

    @Override
    public Status getStatus() {
        // mNotFavoritable is set only in initView, so before the view is made this falls back to
        // the inherited status.
        return mNotFavoritable ? Status.NOT_ATTACHED : super.getStatus();
    }
}
