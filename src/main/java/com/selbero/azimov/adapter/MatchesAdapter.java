/*
 * The adapter's rows are the MatchRow views of the given list. getView returns the list's own view
 * for each position after attaching listeners, layout params and display. The scroll state, set
 * through FlingAdapter, decides whether loadNoFling runs.
 */
package com.selbero.azimov.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.selbero.azimov.interfaces.FlingAdapter;
import com.selbero.azimov.pojo.MatchRow;

import java.util.ArrayList;
import java.util.List;

public class MatchesAdapter extends BaseAdapter implements FlingAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list itself, so changes to that
	 * list show up after notifyDataSetChanged.
	 */
	private List<MatchRow> mMatches = new ArrayList<MatchRow>();
	private View.OnClickListener mOnMatchClickListener;
	private View.OnLongClickListener mOnMatchViewLongPress;
	
	/**
	 * Starts at 0, which equals SCROLL_STATE_IDLE, so loading runs until a fling is reported.
	 */
	private int mScrollState;
	
	public MatchesAdapter(List<MatchRow> matches, View.OnLongClickListener longClickListener,
			View.OnClickListener clickListener) {
		mMatches = matches;
		mOnMatchClickListener = clickListener;
		mOnMatchViewLongPress = longClickListener;
	}
	
	@Override
	public int getCount() {
		return mMatches.size();

	}

	@Override
	public MatchRow getItem(int position) {
		return mMatches.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position, so it changes whenever the list order changes.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		// The recycled view argument is ignored, so each position always returns the same MatchRow
		// instance.
		MatchRow matchRow = mMatches.get(pos);
		matchRow.setItemLongClick(mOnMatchViewLongPress);
		matchRow.setItemClick(mOnMatchClickListener);
		AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		matchRow.setLayoutParams(layoutparams);
		matchRow.display();
		// Loading is skipped during a fling.
		if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			matchRow.loadNoFling();
		}
		matchRow.setTag(matchRow.hashCode());
		return matchRow;
	}
	
	@Override
	public void setScrollState(int state) {
		mScrollState = state;
	}
}
