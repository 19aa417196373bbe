/*
 * Shows one push-inbox message, looked up by the nav's serial, in a two-line row, or a
 * no-notifications title when none is found. Showing an unread message marks it read and posts
 * PushStatusChanged on the bus.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PushStatusChanged;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.UrbanAirship;

/**
 * One message of the push inbox (Nav /richpushmessage, serial = the message id): its title and
 * when it came; opening it marks it read.
 */
public class RichPushMessage_Fragment extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.row_2lines, container, false);
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        Nav nav = getNavFromArgs();
        // The inbox is only asked when there is a nav and UrbanAirship has started; otherwise the
        // message stays null and the placeholder path runs.
        RichPushMessage message = nav == null || !UrbanAirship.isStarted() ? null
                : UAirship.shared().getRichPushManager().getRichPushInbox().getMessage(nav.getSerial());
        TextView title = (TextView) getView().findViewById(R.id.title);
        TextView subtitle = (TextView) getView().findViewById(R.id.subtitle);
        // On this path only the title changes; the subtitle is left as the layout gives it.
        if (message == null) {
            title.setText(R.string.no_notifications);
            return;
        }
        title.setText(message.getTitle());
        // Minute resolution; messages older than a week show an absolute date instead of a
        // relative one, as DateUtils does.
        subtitle.setText(DateUtils.getRelativeDateTimeString(getActivity(), message.getSentDate().getTime(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
        subtitle.setVisibility(View.VISIBLE);
        // The check limits the bus event to the first showing of an unread message; reopening it
        // posts nothing.
        if (!message.isRead()) {
            message.markRead();
            BusProvider.post(new PushStatusChanged());
        }
    }
}
