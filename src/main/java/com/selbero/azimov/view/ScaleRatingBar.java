package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Util;

/**
 * ScaleRatingBar is a helper view, that allows to set a group of radio button.
 * One is checked and represents the rate
 */
public class ScaleRatingBar extends RelativeLayout {

	/**
	 * Interface definition for a callback to be invoked when the rating changes
	 */
	public interface OnRatingChangedListener {
		/**
		 * Set the new rating
		 * @param rate	New rate from 1 to the size of the scale
		 */
		public void onRatingChanged(int rate);
	}

	/**
	 * The radio group that controls the rating scale
	 */
	private final RadioGroup mRadioGroup;

	/**
	 * Create the scale bar
	 *
	 * @param context	Activity context
	 * @param scale	Scale size
	 */
	public ScaleRatingBar(Context context, int scale) {
		// Buttons get ids 1 to scale, so the checked id is the rating itself. A scale of 0 or less
		// adds no buttons.
		super(context, null);

		mRadioGroup = new RadioGroup(context);
		// Fixed id so the labels can be placed below the radio group
		mRadioGroup.setId(6326732);
		mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		mRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
		final int padding = Util.dpToPixel(12);
		mRadioGroup.setPadding(padding, 0, padding, 0);

		for(int i = 1; i <= scale; i++) {
			final RadioButton btn = new RadioButton(context);
			// Each step takes its image from a drawable named by its position. For example, step 3
			// uses "rating_scale_3".
			final Drawable btnDrawable = Reflect.getResourceDrawable(context, "rating_scale_" + i);
			Reflect.setViewBackgroundDrawable(btn, btnDrawable);

			// The transparent button drawable hides the radio circle, so only the background image
			// shows.
			btn.setButtonDrawable(R.drawable.transparent_button);

			// Strokes are added without an id, so none of them can match a rating value.
			btn.setId(i);

			mRadioGroup.addView(btn, new RadioGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// Set a stroke between every scale bar
			if(i != scale) {
				// Strokes have zero width and weight 1. They split the leftover width evenly,
				// which spreads the wrap-content buttons across the bar.
				final ImageView stroke = new ImageView(context);
				stroke.setBackgroundResource(R.drawable.rating_scale_stroke);
				mRadioGroup.addView(stroke, new RadioGroup.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1f));
			}
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mRadioGroup, params);

		// Only three labels are shown, whatever the scale. Low sits at the left edge, middle is
		// centred and high is at the right, all below the group.
		final AzimovTextView scale1TV = new AzimovTextView(context);
		scale1TV.setText(Settings.getString("SEMANTICS_feedback_degree_label_low", R.string.feedback_rating_scale_1));
		scale1TV.setTextColor(Color.GRAY);
		scale1TV.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6326732);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(scale1TV, params);

		final AzimovTextView scale3TV = new AzimovTextView(context);
		scale3TV.setText(Settings.getString("SEMANTICS_feedback_degree_label_middle", R.string.feedback_rating_scale_3));
		scale3TV.setTextColor(Color.GRAY);
		scale3TV.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6326732);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(scale3TV, params);

		final AzimovTextView scale5TV = new AzimovTextView(context);
		scale5TV.setText(Settings.getString("SEMANTICS_feedback_degree_label_high", R.string.feedback_rating_scale_5));
		scale5TV.setTextColor(Color.GRAY);
		scale5TV.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6326732);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(scale5TV, params);
	}

	/**
	 * Set the new rating change listener
	 * @param onRatingChangeListener    Listener
	 */
	public void setOnRatingChangeListener(final OnRatingChangedListener onRatingChangeListener) {
		// The group keeps one listener, so a later call replaces this one. The listener must not
		// be null. The checked id is passed through unchanged, so clearing the selection reports
		// -1.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onRatingChangeListener.onRatingChanged(checkedId);
			}
		});
	}

	/**
	 * Set the rating manually
	 * @param rating	1 to the size of the rating scale
	 */
	public void setRating(final int rating) {
		// Passing -1 clears the selection and reports -1 to the listener.
		mRadioGroup.check(rating);
	}

	/**
	 * Get the current rating selected
	 *
	 * @return	1 to the size of the rating scale, or -1 if nothing is selected
	 */
	public int getRating() {
		return mRadioGroup.getCheckedRadioButtonId();
	}
}
