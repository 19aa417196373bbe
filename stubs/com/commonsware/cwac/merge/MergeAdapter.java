/*
 * Stand-in for CommonsWare's MergeAdapter (cwac-merge): the library is not served to this build, so
 * this is a small merging adapter of its own: it shows the rows of several adapters and single
 * views one after the other, in the order they were added, as one list.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of other adapters and of single views, shown in the order they were added.
 * A change in any of the added adapters is passed on as a change of the whole.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mPieces = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Adds an adapter; its rows follow those added before.
     *
     * @param adapter the adapter
     */
    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /**
     * Adds a single view as one row; the view handles its own clicks, so the row is not a
     * clickable list item.
     *
     * @param view the view
     */
    public void addView(View view) {
        // Such rows are always disabled, while cwac's MergeAdapter also has addView(view, true)
        // for enabled rows.
        mPieces.add(new ViewAdapter(view));
        notifyDataSetChanged();
    }

    /**
     * Gets the added adapter that holds a row (a single view counts as an adapter of one row).
     *
     * @param position the row in the merged list
     * @return the adapter of that row, or null if there is no such row
     */
    public ListAdapter getAdapter(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece;
            }
            position -= count;
        }
        return null;
    }

    /**
     * @return the rows of all added adapters and views
     */
    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getCount();
        }
        return total;
    }

    /**
     * @return the item of the adapter that holds the row
     */
    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.getItem(position);
            }
            position -= count;
        }
        return null;
    }

    /**
     * @return the id the adapter that holds the row gives it
     */
    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.getItemId(position);
            }
            position -= count;
        }
        return -1;
    }

    /**
     * @return the view the adapter that holds the row makes for it
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.getView(position, convertView, parent);
            }
            position -= count;
        }
        return null;
    }

    /**
     * @return the sum of the view types of the added adapters, so that rows of different
     * adapters never share recycled views (added views are never recycled and add no type)
     */
    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += typeCount(piece);
        }
        return Math.max(total, 1);
    }

    /**
     * @return the row's type in its adapter, offset by the types of the adapters before it
     */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= count;
            typeOffset += typeCount(piece);
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    private static int typeCount(ListAdapter piece) {
        return piece instanceof ViewAdapter ? 0 : piece.getViewTypeCount();
    }

    /**
     * @return false: rows of added views are not list items
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * @return whether the adapter that holds the row enables it
     */
    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.isEnabled(position);
            }
            position -= count;
        }
        return false;
    }

    /**
     * An adapter of one row: a given view, never recycled into another row.
     */
    private static class ViewAdapter extends BaseAdapter {

        private final View mView;

        ViewAdapter(View view) {
            mView = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return mView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mView;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
