package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * The app's font: a regular and a bold face packaged in assets/fonts, put on text views and
 * texts. Without the font files the system font stays.
 */
public final class CustomFont {

    private static final String TAG = "CustomFont";
    static final String FONT_REGULAR = "fonts/Regular.ttf";
    static final String FONT_BOLD = "fonts/Bold.ttf";

    private static CustomFont sInstance;

    private final Typeface mRegular;
    private final Typeface mBold;

    private CustomFont(Context context) {
        mRegular = load(context, FONT_REGULAR);
        mBold = load(context, FONT_BOLD);
    }

    /**
     * The app's font.
     */
    public static synchronized CustomFont getInstance(Context context) {
        // The application context is kept so the singleton holds no Activity. The fonts are loaded
        // once, from the first context given.
        if (sInstance == null) {
            sInstance = new CustomFont(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private static Typeface load(Context context, String asset) {
        try {
            // A missing asset throws here. The face then stays null and the callers keep the
            // system font.
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            Log.w(TAG, "no font " + asset);
            return null;
        }
    }

    /**
     * The face for a typeface style (Typeface.NORMAL, BOLD...): the bold face for bold styles
     * when there is one; null when no font is packaged.
     */
    Typeface typeface(int style) {
        // Any style with the bold bit, including BOLD_ITALIC, takes the bold face. ITALIC alone
        // takes the regular face.
        if ((style & Typeface.BOLD) != 0 && mBold != null) {
            return mBold;
        }
        return mRegular;
    }

    /**
     * Puts the app's font on the text view, keeping its style (bold, italic).
     */
    public void applyfont(TextView textView) {
        Typeface current = textView.getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        Typeface face = typeface(style);
        if (face == null) {
            return;
        }
        // the bold face is bold already; only what it lacks is left for the view to fake
        int rest = face == mBold ? style & ~Typeface.BOLD : style;
        textView.setTypeface(face, rest);
    }

    /**
     * The text in the app's font of the given style, as spannable text.
     */
    public SpannableStringBuilder applyFont(CharSequence text, int style) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Typeface face = typeface(style);
        if (face == null) {
            // With no packaged font the span still sets the system face of that style.
            face = Typeface.defaultFromStyle(style);
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either end does not take the font.
        spannable.setSpan(new FontSpan(face, style), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Draws its text in a given face; a style the face lacks is faked (bold stroke, skew).
     */
    private static class FontSpan extends MetricAffectingSpan {

        private final Typeface mFace;
        private final int mStyle;

        FontSpan(Typeface face, int style) {
            mFace = face;
            mStyle = style;
        }

        /**
         * The same settings are applied for drawing and for measuring, so measured widths match
         * the drawn text.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            // These are the style bits the face lacks. For example, style BOLD (1) on a face of
            // style NORMAL (0) gives 1, and bold is faked.
            int missing = mStyle & ~mFace.getStyle();
            if ((missing & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((missing & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(mFace);
        }
    }
}
