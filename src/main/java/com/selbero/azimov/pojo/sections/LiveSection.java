package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ViewUtil;

/**
 * A row with the live numbers of a session (people in the room, stream messages, polls), asked
 * from the live server when the view is made. It shows once the numbers arrive (on the UI
 * thread).
 */
public abstract class LiveSection extends DetailsSectionImpl {

    /**
     * Empty until the live numbers arrive; showRow fills it.
     */
    private FrameLayout mHolder;

    /**
     * Create the section from its details_display row
     */
    public LiveSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    /**
     * @return the text of the row for these numbers
     */
    protected abstract String getText(int users, int messages, int polls);

    /**
     * Called when the row is tapped
     */
    protected void onClick() {
    }

    @Override
    public Status getStatus() {
        // Only events get live numbers; any other object keeps the section off the page.
        return mDataObject.isType("event") ? super.getStatus() : Status.NOT_ATTACHED;
    }

    @Override
    protected View initView() {
        mHolder = new FrameLayout(getContext());
        // A new request starts every time the view is made; its answer fills the holder later.
        SessionLiveApi.getInstance().getSessionLiveInfo(mDataObject,
                new SessionLiveApi.OnSessionLiveInfoListener() {
                    @Override
                    public void onSessionLiveInfo(int users, int messages, int polls) {
                        showRow(getText(users, messages, polls));
                    }

                    // On failure the holder stays empty, so the section stays hidden.
                    @Override
                    public void onFailed() {
                    }
                });
        return mHolder;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // If the numbers already came back, the row shows at once; otherwise the section waits
        // hidden for showRow.
        setStatus(mHolder.getChildCount() > 0 ? Status.VISIBLE : Status.HIDDEN);
        return view;
    }

    private void showRow(String text) {
        // Clears any earlier row so that a repeated answer replaces it.
        mHolder.removeAllViews();
        mHolder.addView(ViewUtil.MakeRowItem.with(getContext(), text)
                .setThumbnailDefault(R.drawable.ic_details_live)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Qualified because the listener's own onClick(View) hides the section's
                        // onClick() here.
                        LiveSection.this.onClick();
                    }
                }).getView());
        setStatus(Status.VISIBLE);
    }
}
