/*
 * Builds one list that merges locally stored push messages, read through a database cursor, with
 * the Urban Airship rich push inbox, using a MergeAdapter. Tapping a rich message marks it read
 * and posts a navigation request carrying its message id. Tapping a local message marks it read in
 * storage, clears the app's notifications, rebuilds the list and opens PushDialog with the row's
 * title and any stored URL. Either tap then posts PushStatusChanged on the bus.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PushMessageAdapter;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PushStatusChanged;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the notifications list.
 *
 */
public class PushMessageList_Fragment extends AzimovList_F {

    /**
     * Constructor.
     */
    public PushMessageList_Fragment() {
    }

    @Override
    protected void initDataset() {
        // Add the custom pushes list
        MergeAdapter adapter = new MergeAdapter();

        // The storage is opened with the activity context, and its cursor backs the first section
        // of the merged list.
        PersistentStorage storage = new PersistentStorage();
        storage.open(getActivity());
        Cursor cursor = storage.pushMessagesCursor(true);
        PushMessageAdapter pushAdapter = new PushMessageAdapter(getActivity(), cursor);
        adapter.addAdapter(pushAdapter);

        // Add the UA messages
        List<RichPushMessage> richPushMessageList = new ArrayList<RichPushMessage>();
        // The inbox is queried only once the Urban Airship service has started. Otherwise the
        // empty list keeps the adapter valid, and only local messages are shown.
        if (UrbanAirship.isStarted()) {
            richPushMessageList = UAirship.shared().getRichPushManager().getRichPushInbox().getMessages();
        }
        RichPushMessageAdapter richAdapter = new RichPushMessageAdapter(getActivity(), richPushMessageList);
        adapter.addAdapter(richAdapter);

        setListAdapter(adapter);

        // Displays dialog with details on click.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the merged adapter, so the item's type shows which section
                // the row came from and picks the branch.
                Object item = parent.getItemAtPosition(position);
                // Open Urban Push message
                if (item instanceof RichPushMessage) {
                    RichPushMessage message = (RichPushMessage) item;
                    message.markRead();

                    // The route carries the message id as its serial, so the receiver can find the
                    // inbox message.
                    Nav nav = new Nav("/richpushmessage");
                    nav.setSerial(message.getMessageId());

                    ReplaceInfoUtil.post(nav);
                } else {
                    // Open azimov messages
                    String messageId = (String) view.getTag();

                    // The message id comes from the tapped row's tag, which must hold a String for
                    // the cast above. A fresh storage handle is opened with the view's context.
                    PersistentStorage storage = new PersistentStorage();
                    storage.open(view.getContext());
                    storage.setPushMessageState(messageId, PersistentStorage.PushMessageState.READ);

                    NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // This removes every notification the app has posted, not only the one for
                    // this message.
                    nm.cancelAll();

                    // Reload the dataset
                    initDataset();

                    // The title is read from the tapped row view, which this listener still holds
                    // after initDataset has installed new adapters.
                    TextView title = (TextView) view.findViewById(R.id.title);
                    String url = storage.getMessageExtraUrl(messageId);

                    // The dialog title is always the fixed "Message", and the row's title text
                    // becomes the dialog body.
                    PushDialog newFragment = PushDialog.newInstance("Message", title.getText().toString(), url);

                    newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                }

                // This is posted after both branches, so bus subscribers learn that a message's
                // read state changed.
                BusProvider.post(new PushStatusChanged());

            }
        });

        // The list shows this text when both sections of the merged adapter are empty.
        setEmptyText(getString(R.string.no_notifications));
    }

    /**
     * A dialog to show push notifications details
     */
    public static class PushDialog extends AzimovDialog_F {

        /**
         * Creates a new instance of the Push Dialog.
         * 
         * @param title The title.
         * @param message The message.
         * @param url The url to open, or empty for none.
         * @return The new dialog.
         */
        public static PushDialog newInstance(final String title, final String message, final String url) {
            PushDialog fragment = new PushDialog();
            // The values travel in the arguments Bundle, so they are still available when Android
            // recreates the fragment.
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            // A custom dialog is built only when both title and message keys are present;
            // newInstance always sets both. Otherwise it falls back to the parent dialog.
            if (getArguments() != null && getArguments().containsKey("title") && getArguments().containsKey("message")) {
                final String title = getArguments().getString("title");
                final String message = getArguments().getString("message");
                final String url = getArguments().getString("url");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(title).setMessage(message);

                // Add the url button
                if (!TextUtils.isEmpty(url)) {
                    // With a URL the dialog gets Cancel, whose null listener just dismisses it,
                    // plus an open button. With a null or empty URL it has no buttons at all.
                    builder.setNegativeButton(R.string.cancel, null);

                    builder.setPositiveButton(R.string.push_notifications_open_url, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The activity is looked up at click time, and the captured url is
                            // opened through Util.
                            Util.OpenWebSite.with(getActivity(), url).open();
                        }

                    });
                }

                return builder.create();

            } else {
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }

    /**
     * Adapter for Rich push messages.
     */
    private class RichPushMessageAdapter extends ArrayAdapter<RichPushMessage> {

        private RichPushMessageAdapter(final Context context, final List<RichPushMessage> objects) {
            // ArrayAdapter inflates row_2lines and fills R.id.title with each item's toString().
            // getView then overwrites that text.
            super(context, R.layout.row_2lines, R.id.title, objects);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            RichPushMessage message = getItem(position);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(message.getTitle());

            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
            // The sent time is shown at minute resolution as a relative phrase while it is within
            // a week of now. Older messages fall back to an absolute date.
            subtitle.setText(DateUtils.getRelativeDateTimeString(getContext(), message.getSentDate().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 1));
            subtitle.setVisibility(View.VISIBLE);

            ImageView thumb = (ImageView) view.findViewById(R.id.thumbnail);
            // The icon reflects the Urban Airship read flag, which the click handler sets through
            // markRead.
            if (message.isRead()) {
                thumb.setImageResource(R.drawable.ic_mail_read);
            } else {
                thumb.setImageResource(R.drawable.ic_mail_unread);
            }
            thumb.setVisibility(View.VISIBLE);

            // Set the row bg selector
            if (convertView == null) {
                // The themed selector is applied only when a row is freshly inflated. Recycled
                // rows keep the background they were given then.
                Drawable bgSelector = Theme.getDrawableSelector(getContext(), R.drawable.row_bg_selector);

                // A null selector leaves the layout's own background in place.
                if (bgSelector != null) {
                    Reflect.setViewBackgroundDrawable(view.findViewById(R.id.content_layout), bgSelector);
                }
            }

            return view;
        }
    }

}
