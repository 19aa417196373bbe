package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * This class is to avoid calling findViewById for every element when it is not required.
 * Putting the ID - View in an SparseArray enables us of choosing almost at runtime those elements that need to be added by calling findViewById,
 * and attending the rest once that they are needed
 * 
 */
public class ViewHolder {
	
	/** The views stored by id. */
	private SparseArray<View> mViewMap;
	
	/**
	 * Instantiates a new view holder.
	 */
	public ViewHolder() {
		mViewMap = new SparseArray<View>();
	}
	
	/**
	 * Retrieves the view stored in the ViewHolder under the given id
	 * 
	 * @param id            Id of the widget to retrieve throughout the ViewHolder
	 * @return              View we want, or null if none was stored
	 * 
	 */
	public View getView(int id) {
		// Returns null for an id that was never put. The holder never calls findViewById itself.
		return mViewMap.get(id);
	}
	
	/**
	 * Puts a view to the ViewHolder under the given id so it can be quickly retrievable
	 * 
	 * @param id            Id to set as key
	 * @param v             Reference of the Field to store in the ViewHolder
	 * 
	 */
	public void put(int id, View v) {
		// A second put under the same id replaces the earlier view. The holder keeps a strong
		// reference to every stored view.
		mViewMap.put(id, v);
	}
}
