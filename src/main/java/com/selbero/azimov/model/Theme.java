package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.SQLException;

/**
 * Azimov Theme helper class
 *
 */
public class Theme extends DataObject {

	private static final String TAG = "com.selbero.azimov.model.Theme";

	public static enum TYPE {
		color, dimen, font_spec, font, image, size, string
	}

	public static final String TABLE_NAME = "theme";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void do_hydrate() {

	}

	public static void downloadThemeFiles(Context c,
			final OnFinishListener onFinishListener) {
		if (TextUtils.isEmpty(Model.getPid())) {
			return;
		}

		// Theme rows are read only when the open database path contains the current pid, so a
		// database left open for another event is never read.
		if (!Database.isDBOpened()
				|| !Database.getDB(c).getSQLiteDatabase().getPath()
						.contains(Model.getPid())) {
			return;
		}

		if (MultiEventMode.isMultieventMode(c)) {
			return;
		}

		String selectDownloadSQL = "SELECT "
				+ "value FROM "
				+ TABLE_NAME
				+ " WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%') "
				+"AND requirement='pre-main'";

		Cursor cursor = null;

		if (SqliteDB.tableExists(Database.getDB(c), TABLE_NAME)) {
			try {
				cursor = Database.getDB(c).query(selectDownloadSQL);
			} catch (SQLException e) {
				// do nothing
			}
		}

		if (null != cursor) {
			int count = cursor.getCount();

			if ( count > 0 ) {
				// A one-element array lets the anonymous listener decrement a counter that a final
				// local could not hold; it starts at the row count and onFinish(true) fires when
				// it reaches zero.
				final int [] nbResources = { count };
			while (cursor.moveToNext()) {
					String src = cursor.getString(0);
					FileCache.getInstance(c).getFile(src,
							new FileCache.Listener() {
								@Override
								public void resourceLoaded(String src,
										File downloadedFile, String errorMessage, boolean newlyCachedResource) {

									// Counts a cached file or the answer of a download (last
									// argument true, also when it failed); the immediate answer
									// for a file not cached yet has neither and is not counted.
									if ( null != downloadedFile || newlyCachedResource ) {
										nbResources[0]--;
	
										if (nbResources[0] == 0) {
											onFinishListener.onFinish(true);
										}
									}
								}
							});
				}
			} else {
				// No resources to download
				onFinishListener.onFinish(false);
			}

			// The cursor is closed right after the requests are queued; the listeners capture only
			// the count array and their own src, never the cursor.
			cursor.close();
		} else {
			// No resources to download
			onFinishListener.onFinish(false);
		}

	}

	/**
	 * Returns null when no pid is set, the database is closed or belongs to another pid,
	 * multi-event mode is on, or the table is missing or the query fails; callers must check for
	 * null and close any cursor they get.
	 */
	private static Cursor getTypeValue(Context c, String name) {
		if (TextUtils.isEmpty(Model.getPid()) || !Database.isDBOpened()
				|| !Database.getDB(c).getSQLiteDatabase().getPath()
						.contains(Model.getPid())
				|| MultiEventMode.isMultieventMode(c)) {
			return null;
		}

		// Escape single quotes so the name stays inside the SQL literal
		String escapedName = name == null ? null : name.replace("'", "''");

		String selectSQL = "SELECT "
				+ "type, value, resolution FROM "
				+ TABLE_NAME
				+ " WHERE (os='android' OR os='all') AND "
				+ "name='"
				+ escapedName + "'";

		Cursor cursor = null;
		SqliteDB db = Database.getDB(c);
		if (null != db) {
			if (SqliteDB.tableExists(db, TABLE_NAME)) {
				try {
					cursor = db.query(selectSQL);
				} catch (Exception e) {
					Log.e(TAG, "Error while retrieving theme resource from DB. resourceName="
							+name, e);
				}
			}
		}

		return cursor;
	}

	public static Drawable getDrawableSelector(Context context, int defaultRes) {
		String name = getResourceEntryName(context, defaultRes);
		Drawable d = getDrawableSelector(context, name, false);
		if (d == null) {
			d = Reflect.getResourceDrawable(context, defaultRes);
		}
		return d;
	}

	/**
	 * Loads the drawable for the {@link StateListDrawable} responsible for
	 * handling states this will search for the following names, each of which
	 * is appended to the root name passed in {@link #getDrawableSelector}
	 * <li>_pressed
	 * <li>_checked
	 * <li>_selected
	 * <li>_focused
	 * <li>_disabled
	 * <li>_normal
	 *
	 * @param context
	 * @param name
	 *            - the root name of the resource on which _type will be
	 *            appended for each state
	 * @param searchLocal
	 *            - whether to search locally
	 * @return the {@link StateListDrawable}, or null if no state was found
	 */
	public static StateListDrawable getDrawableSelector(Context context,
			String name, boolean searchLocal) {
		// States are added from most to least specific because a StateListDrawable picks the first
		// entry that matches; the empty-state _normal entry is added last so it never hides the
		// others.
		boolean matchFound = false;
		StateListDrawable sld = new StateListDrawable();

		String suffix = "";
		Drawable normal = getDrawable(context, name + "_pressed" + suffix,
				searchLocal);
		if (normal != null) {
			sld.addState(new int[] { android.R.attr.state_pressed }, normal);
			matchFound = true;
		}

		normal = getDrawable(context, name + "_checked" + suffix, searchLocal);
		if (normal != null) {
			sld.addState(new int[] { android.R.attr.state_checked }, normal);
			matchFound = true;
		}

		normal = getDrawable(context, name + "_selected"+suffix, searchLocal);
		if (normal != null) {
			sld.addState(new int[] { android.R.attr.state_selected }, normal);
			matchFound = true;
		}

		normal = getDrawable(context, name + "_focused"+suffix, searchLocal);
		if (normal != null) {
			sld.addState(new int[] { android.R.attr.state_focused }, normal);
			matchFound = true;
		}

		normal = getDrawable(context, name + "_disabled"+suffix, searchLocal);
		if (normal != null) {
			// A negative attribute id matches when that state is absent, so this entry applies to
			// a disabled view.
			sld.addState(new int[] { -android.R.attr.state_enabled }, normal);
			matchFound = true;
		}

		normal = getDrawable(context, name + "_normal"+suffix, searchLocal);
		if (normal != null) {
			sld.addState(new int[] {  }, normal);
			matchFound = true;
		}

		// Null rather than an empty selector tells callers that no state image was found and they
		// should use their fallback.
		if (!matchFound) {
			sld = null;
		}
		return sld;
	}

	public static String getResourceEntryName(Context context, int id) {
		String resName = null;

		if (context != null) {
			resName = context.getResources().getResourceEntryName(id);
		}
		return resName;
	}

	/**
	 * Gets the resource name type given the id of the resource
	 *
	 * @param context
	 * @param id
	 * @return the type of the resource, i.e. "drawable". @see {@link Resources}
	 */
	public static String getResourceTypeName(Context context, int id) {
		return context.getResources().getResourceTypeName(id);
	}

	/**
	 * Looks up a theme row of type color or image; any other type yields null. With searchLocal
	 * the name is then tried as a local drawable and after that as a nonzero local color.
	 */
	public static Drawable getDrawable(Context c, String resourceName,
			boolean searchLocal) {
		Drawable d = null;
		Cursor cursor = null;
		int color;

		if (!TextUtils.isEmpty(resourceName)) {
			cursor = getTypeValue(c, resourceName);

			if (null != cursor) {
				try {
					if (cursor.moveToFirst()) {

						String type = cursor.getString(0);
						String value = cursor.getString(1);
						String resolution = cursor.getString(2);

						color = 0;

						if (TYPE.color.toString().equals(type)) {
							try {
								color = Color.parseColor("#" + value);
							} catch (IllegalArgumentException e) {
								Log.e(TAG, "getDrawable", e);
							}
							// Zero stands for both a failed parse and the color 00000000, so a
							// fully transparent theme color is never turned into a drawable.
							if (color != 0) {
								d = new ColorDrawable(color);
							}
						} else if (TYPE.image.toString().equals(type)) {
							d = getDrawable(c, value, resolution);
						}
					}
				} finally {
					cursor.close();
				}

				// Cache memory resource
				if (d != null) {
					// Only theme-backed results are stored in the memory cache under the
					// unprefixed lookup name; local fallbacks below are not cached here.
					FileCache.addMemoryDrawable(c, resourceName, d);
				}
			}

			// Fall back to local resources when requested
			if ( searchLocal ) {
				if (d == null) {
					d = Reflect.getResourceDrawable(c, resourceName);
				}

				if (d == null) {
					Integer col = Reflect.getResourceColor(c, resourceName);
					if (col != null && col.intValue() != 0) {
						d = new ColorDrawable(col);
					}
				}
			}
		}
		return d;
	}

	/**
	 * A URL value is served only from the file cache and is never downloaded here, so an image not
	 * yet fetched by downloadThemeFiles gives null; any other value is taken as a local drawable
	 * name.
	 */
	private static Drawable getDrawable(Context c, String value,
			String resolution) {

		Drawable d = null;

		if (value.startsWith("http://") || value.startsWith("https://")) {
			Bitmap bitmap = getBitmapCached(c, value, resolution);
			if (bitmap != null) {
				d = ImageUtil.bitmapToDrawable(c, bitmap);
			}
		} else {
			d = Reflect.getResourceDrawable(c, value);
		}

		return d;
	}

	/**
	 * getBitmapCached
	 * <p>
	 * Get a bitmap if it has been cached on the file system.
	 * </p>
	 *
	 * @param c
	 *            The current application context.
	 * @param value
	 *            The URL encoding the location of the bitmap.
	 * @param resolution
	 *            The resolution of the bitmap (unused).
	 * @return A Bitmap if one can be created.
	 */
	private static Bitmap getBitmapCached(Context c, String value,
			String resolution) {

		Bitmap b = null;

		if (null != value) {

			File cachedFile = FileCache.getInstance(c).getFileCached(value);

			if (cachedFile != null) {
				// Cached theme images are always decoded at 240 dpi whatever the stored
				// resolution.
				int dpi = 240;
				try {
					// Decode failures, including OutOfMemoryError, are caught as Throwable and
					// leave the result null.
					b = ImageUtil.decodeBitmap(c, cachedFile, dpi, 0);
				} catch (Throwable e) {
					// Error while attempting to decode the
					// Bitmap. This can occur on devices with Low
					// memory.
				}
			}
		}

		return b;
	}

	public static String getString(Context c, String resourceName) {
		Cursor cursor = null;
		String s = null;
		cursor = getTypeValue(c, resourceName);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				String type = cursor.getString(0);
				String value = cursor.getString(1);
				if (TYPE.string.toString().equals(type)) {
					s = value;
				}
			}
			cursor.close();
		}

		// A missing row, a row of another type or a null value all fall back to the local string
		// resource of the same name.
		if (s == null) {
			s = Reflect.getResourceString(c, resourceName);
		}

		return s;
	}

	/**
	 * This is a deprecated name so that we can replace this with the latter
	 * @param c
	 * @param resourceName
	 * @return
	 */
	@Deprecated
	public static Integer getColor(Context c, String resourceName) {
		return getColor(c, resourceName, true);
	}

	public static Integer getColor(Context c, String resourceName,
			boolean searchLocal) {
		Cursor cursor = null;
		Integer color = null;

		cursor = getTypeValue(c, resourceName);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				String type = cursor.getString(0);
				String value = cursor.getString(1);
				if (TYPE.color.toString().equals(type)) {
					try {
						// Stored values carry no leading hash, so "FF0000" is parsed as "#FF0000";
						// a malformed value is logged and treated as absent.
						color = Color.parseColor("#" + value);
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "getColor", e);
					}
				}
			}

			cursor.close();
		}

		if (color == null && searchLocal) {
			color = Reflect.getResourceColor(c, resourceName);
		}

		return color;
	}

	public static int getColor(Context context, int defaultColorRes) {
		Integer color = getColor(context, getResourceEntryName(context,
				defaultColorRes), false);
		if (null == color) {
			// A theme color matching the resource entry name overrides the packaged color;
			// otherwise the resource itself is used.
			color = context.getResources().getColor(defaultColorRes);
		}

		return color;
	}

	public static float getDimensionSp(Context c, String resourceName,
			int defaultDimensionRes) {
		// The packaged default is converted from pixels to sp first so it is in the same unit as a
		// theme value.
		int pixels = c.getResources().getDimensionPixelSize(
				defaultDimensionRes);
		float sp = Util.pixelsToSp(c, pixels);

		return getDimensionFloat(c, resourceName, sp);
	}

	/**
	 * Loads a dimension for the given resource name
	 *
	 * @param c
	 * @param resourceName
	 * @param searchLocal
	 *            - whether to search local Android resources if the theme
	 *            dimension fails
	 * @return the dimension
	 */
	public static Float getDimensionFloat(Context c, String resourceName,
			boolean searchLocal) {
		Cursor cursor = null;
		Float f = null;

		cursor = getTypeValue(c, resourceName);

		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					String type = cursor.getString(0);
					// getFloat is read before the type is checked; rows whose type is not dimen
					// are ignored.
					float value = cursor.getFloat(1);
					if (TYPE.dimen.toString().equals(type)) {
						f = value;
					}
				}
			} finally {
				cursor.close();
			}
		}

		// Non-short-circuit & is harmless here since both sides are plain booleans with no side
		// effects.
		if (f == null & searchLocal) {
			f = Reflect.getResourceFloat(c, resourceName);
		}

		return f;
	}
	/**
	 * Loads a dimension for the given resource name
	 *
	 * @param c
	 * @param resourceName
	 * @param searchLocal
	 *            - whether to search local Android resources if the theme
	 *            dimension fails
	 * @return the dimension
	 */
	public static Integer getDimensionInt(Context c, String resourceName,
			boolean searchLocal) {
		Cursor cursor = null;
		Integer i = null;

		cursor = getTypeValue(c, resourceName);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				String type = cursor.getString(0);
				// The value is read as an integer, so a stored 1.5 comes back truncated as 1.
				int value = cursor.getInt(1);
				if (TYPE.dimen.toString().equals(type)) {
					i = value;
				}
			}

			cursor.close();
		}

		if (null == i & searchLocal) {
			i = Reflect.getResourceInt(c, resourceName);
		}

		return i;
	}

	/**
	 * Gets the dimension in type float
	 *
	 * @param c
	 * @param resourceName
	 * @param defaultDimension
	 * @return
	 */
	public static float getDimensionFloat(Context c, String resourceName,
			float defaultDimension) {
		Float d = getDimensionFloat(c, resourceName, true);
		if (d == null) {
			d = defaultDimension;
		}

		return d;
	}

	/**
	 * Gets the dimension in type int
	 *
	 * @param c
	 * @param resourceName
	 * @param defaultDimension
	 * @return
	 */
	public static int getDimensionInt(Context c, String resourceName,
			int defaultDimension) {
		Integer d = getDimensionInt(c, resourceName, true);
		if (d == null) {
			d = defaultDimension;
		}

		return d;
	}

	public static int getDimensionIntRes(Context c, String resourceName,
			int defaultDimensionRes) {
		int dimen = c.getResources()
				.getInteger(defaultDimensionRes);
		return getDimensionInt(c, resourceName, dimen);
	}

	/**
	 * Gets the dimension resource and searches the local database for any
	 * overrides
	 *
	 * @param c
	 * @param defaultDimensionRes
	 * @return
	 */
	public static int getDimensionIntRes(Context c, int defaultDimensionRes) {
		int dimen = c.getResources()
				.getInteger(defaultDimensionRes);
		return getDimensionInt(c, getResourceEntryName(c, defaultDimensionRes), dimen);
	}

	public static void tintDrawableWithColor(Context context, Drawable drawable, int colorRes) {
		ViewUtil.tintDrawableWithColor(drawable, getColor(context, colorRes));
	}

	public static int getTextStyle(Context context, String resourceName, int defaultRes) {
		return getDimensionIntRes(context, resourceName, defaultRes);
	}

	/**
	 * Builder that tries each name with prefix and suffix, then bare, and then falls back to the
	 * default float and finally the dimension of the given resource.
	 */
	public static class GetDimension {

		Context mContext;
		private String mResourceEntryName;
		ArrayList<String> mResourceNames = new ArrayList<String>();
		String mResourcePrefix = "";
		String mResourceSuffix = "";
		int mRes;
		Float mDefaultFloat;

		private GetDimension(Context context) {
			this.mContext = context;
		}

		public static GetDimension with(Context context) {
			return new GetDimension(context);
		}

		/**
		 * Adds a resourcenName the last part of which must be unique <
		 *
		 * @param name
		 * @return the {@link GetDimension} to allow method-call chaining
		 */
		@Deprecated
		public GetDimension name(String name) {
			mResourceNames.add(name);
			return this;
		}

		public GetDimension defaultFloat(float defaultFloat) {
			mDefaultFloat = defaultFloat;
			return this;
		}

		public GetDimension res(int res) {
			mRes = res;
			if (res != 0) {
				mResourceEntryName = Theme.getResourceEntryName(mContext, res);
				mResourceNames.add(mResourceEntryName);
			}
			return this;
		}

		public GetDimension prefix(String str) {
			this.mResourcePrefix = str;
			return this;
		}

		public GetDimension suffix(String str) {
			this.mResourceSuffix = str;
			return this;
		}

		public Float getDimensionFloat() {
			Float f = null;
			for (String name : this.mResourceNames) {
				if (!TextUtils.isEmpty(this.mResourcePrefix)
						|| !TextUtils.isEmpty(this.mResourceSuffix)) {
					f = Theme.getDimensionFloat(mContext, this.mResourcePrefix
								+ name + this.mResourceSuffix, true);
				}

				if (f == null) {
					// Local resources are searched for the bare name only when no res id was
					// given; with an id the id itself is the fallback.
					f = Theme.getDimensionFloat(mContext, name, this.mRes == 0);
				}

				if (f != null) {
					break;
				}
			}

			if (f == null && mDefaultFloat != null) {
				f = this.mDefaultFloat;
			}

			if (f == null && this.mRes != 0) {
				f = mContext.getResources().getDimension(this.mRes);
			}
			return f;
		}

		public Integer getDimensionInt() {
			Integer i = null;
			for (String name : this.mResourceNames) {
				if (!TextUtils.isEmpty(this.mResourcePrefix)
						|| !TextUtils.isEmpty(this.mResourceSuffix)) {
					i = Theme.getDimensionInt(mContext, this.mResourcePrefix
							+ name + this.mResourceSuffix, true);
				}

				if (i == null) {
					Float f = Theme.getDimensionFloat(mContext, name, mRes == 0);
					if (f != null) {
						// A float theme value is truncated toward zero, so 12.9 becomes 12.
						i = (int) f.floatValue();
					}
				}

				if (i != null) {
					break;
				}
			}

			if (i == null && this.mRes != 0) {
				i = mContext.getResources().getInteger(this.mRes);
			}
			return i;
		}

		public Float getDimensionSp() {

			Float f = null;
			for (String name : this.mResourceNames) {
				if (!TextUtils.isEmpty(this.mResourcePrefix)
						|| !TextUtils.isEmpty(this.mResourceSuffix)) {
					f = Theme.getDimensionFloat(mContext, this.mResourcePrefix
							+ name + this.mResourceSuffix, true);
				}

				if (f == null) {
					f = Theme.getDimensionFloat(mContext, name, this.mRes == 0);
				}

				if (f != null) {
					break;
				}
			}

			if (f == null && this.mDefaultFloat != null) {
				f = this.mDefaultFloat;
			}

			if (f == null && this.mRes != 0) {
				int dimen = mContext.getResources().getDimensionPixelSize(
						mRes);
				f = Util.pixelsToSp(mContext, dimen);
			}
			return f;
		}

		public int getDimensionPixels() {
			// Throws NullPointerException when no name, default or res id yields a value.
			return getDimensionFloat().intValue();
		}

	}

	public static class GetColor {

		Context mContext;
		ArrayList<String> mResourceNames = new ArrayList<String>();
		String mResourcePrefix = "";
		String mResourceSuffix = "";
		int mDefaultRes;

		private GetColor(Context context) {
			this.mContext = context;
		}

		public static GetColor with(Context context) {
			return new GetColor(context);
		}

		/**
		 * Adds a resourcenName the last part of which must be unique <
		 * 
		 * @param name
		 * @return the {@link GetColor} to allow method-call chaining
		 */
		@Deprecated		
		public GetColor name(String name) {
			this.mResourceNames.add(name);
			return this;
		}

		public GetColor res(int res) {
			mDefaultRes = res;
			// Unlike the other builders, res(0) is not skipped and adds whatever entry name lookup
			// returns for 0.
			this.mResourceNames.add(Theme.getResourceEntryName(mContext, res));
			return this;
		}

		public GetColor prefix(String str) {
			this.mResourcePrefix = str;
			return this;
		}

		public GetColor suffix(String str) {
			this.mResourceSuffix = str;
			return this;
		}

		/**
		 * Loads the color of using all available paramaters to create the
		 * resource name.
		 * 
		 * @return the color
		 */
		public Integer getColor() {
			Integer i = null;
			for (String name : this.mResourceNames) {
				if (!TextUtils.isEmpty(this.mResourcePrefix)
						|| !TextUtils.isEmpty(this.mResourceSuffix)) {
					i = Theme.getColor(mContext, this.mResourcePrefix
							+ name + this.mResourceSuffix, true);
				}

				if (i == null) {
					i = Theme.getColor(mContext, name, mDefaultRes == 0);
				}

				if (i != null) {
					break;
				}
			}

			if ( i == null ) {
				// Runs even when mDefaultRes is 0, so the result depends on what Reflect returns
				// for id 0.
				i = Reflect.getResourceColor(mContext, mDefaultRes);
			}

			return i;
		}
	}

	public static class DrawableBuilder {

		private String mResourceEntryName;

		private ArrayList<String> mResourceNames = new ArrayList<String>();
		private String mResourcePrefix = "";
		private String mResourceSuffix = "";
		private int mColorTint;
		private Context mContext;
		private int mResId;

		private DrawableBuilder(Context context) {
			this.mContext = context;
		}

		public static DrawableBuilder with(Context context) {
			return new DrawableBuilder(context);
		}

		/**
		 * Adds the entry name of the given resource to the resource names
		 *
		 * @param res
		 * @return the {@link DrawableBuilder} to allow method-call chaining
		 */
		public DrawableBuilder res(int res) {
			mResId = res;
			if (res != 0) {
				mResourceEntryName = Theme.getResourceEntryName(mContext, res);

				mResourceNames.add(mResourceEntryName);
			}
			return this;
		}

		public DrawableBuilder name(String name) {
			this.mResourceNames.add(name);
			return this;
		}

		public DrawableBuilder prefix(String str) {
			this.mResourcePrefix = str;
			return this;
		}

		public DrawableBuilder suffix(String str) {
			this.mResourceSuffix = str;
			return this;
		}

		public DrawableBuilder tint(int color) {
			this.mColorTint = color;
			return this;
		}

		/**
		 * Loads the drawable of using all available paramaters to create the
		 * resource name
		 *
		 * @return the Drawable
		 */
		public Drawable build() {
			// The resource type of the res id decides both the local search below and which
			// fallback is used after the loop.
			String baseResourceType;
			if (mResId != 0) {
				baseResourceType = Theme.getResourceTypeName(mContext, mResId);
			} else {
				baseResourceType = null;
			}

			Drawable d = null;

			for (String unfixedName : this.mResourceNames) {
				if ( mResourcePrefix == null ) {
					mResourcePrefix = "";
				}

				if ( mResourceSuffix == null ) {
					mResourceSuffix = "";
				}

				String name = this.mResourcePrefix + unfixedName + this.mResourceSuffix;

				// A memory cache hit ends the search; the tint below is still applied to it.
				d = FileCache.getMemoryDrawable(mContext, name);
				if ( null != d ) {
					// Memory cache hit for this resource.
					break;
				}

				d = Theme.getDrawable(mContext, name, true);

				if (d == null) {
					// Search locally only for color resources or plain names
					boolean searchLocal = false;

					// The bare name is searched locally only for color resources or when no res id
					// was given; a drawable res id is loaded by id after the loop instead.
					if ( TextUtils.equals(baseResourceType, "color") || null == mResourceEntryName) {
						searchLocal = true;
					}


					d = Theme.getDrawable(mContext,
							unfixedName, searchLocal);
				}

				if (d != null) {
					break;
				}
			}

			if (d == null && mResId != 0) {
				if (TextUtils.equals(baseResourceType, "drawable")) {
					d = Reflect.getResourceDrawable(mContext, mResId);
				} else if (TextUtils.equals(baseResourceType, "color")) {
					// Try to find here color.
					Integer col = Reflect.getResourceColor(mContext, mResId);
					if (null != col) {
						d = new ColorDrawable(col);

					}
				}
			}

			// A tint of 0 means no tint, so a fully transparent tint color cannot be applied.
			if ( null != d && mColorTint != 0 ) {
				// mutate gives this drawable its own state, so tinting does not change other
				// drawables loaded from the same resource.
				d.mutate();
				// Tint the drawable with the given color.
				ViewUtil.tintDrawableWithColor(d, mColorTint);
			}

			return d;
		}
	}
}
