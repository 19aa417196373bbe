package com.selbero.azimov.view;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.Nav;

/**
 * The "more" chip after the tags that fit: a tap opens the attendee with all their tags.
 */
public class MoreTagsView extends TagView {

    private Attendee mAttendee;

    /**
     * @param attendee the attendee whose tags are shown
     * @param count the tags left out (0: not told)
     * @param nav the screen's navigation
     */
    public MoreTagsView(Attendee attendee, int count, Nav nav) {
        // Passes a null tag; the text and the click come from the overrides below.
        super(null, nav);
        mAttendee = attendee;
    }

    public void setAttendee(Attendee attendee) {
        mAttendee = attendee;
    }

    @Override
    protected String getTagText() {
        return getContext().getString(R.string.more_tags);
    }

    @Override
    protected void onClick() {
        // Opens the attendee set last, either by the constructor or by setAttendee.
        mAttendee.openDetails();
    }
}
