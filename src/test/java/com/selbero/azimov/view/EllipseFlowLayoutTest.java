/*
 * Lays out five 45-wide, 20-tall chips in an EllipseFlowLayout limited to two lines, with a
 * 30-wide ellipse view. The width leaves room for two chips a line, so the third wraps and the
 * rest would need a third line. The asserts show which chips end up with zero width and where the
 * ellipse goes.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Tag chips wrap onto lines; past the line limit the ellipse view takes the end of the last line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EllipseFlowLayoutTest {

    /**
     * The minimum sizes give each chip its size when measured with WRAP_CONTENT.
     */
    private static View chip(Application c, int width) {
        View v = new View(c);
        v.setMinimumWidth(width);
        v.setMinimumHeight(20);
        return v;
    }

    /**
     * At the default density of 1 the spacing is 4, so the width is 90 + 4 + 10 = 104. Line one
     * holds 0–45 and 49–94, and a third chip would end at 143. On line two, chip 2 is at 0 and top
     * 24. Chip 4 would need a third line, so the ellipse at 49 takes chip 3's place and both are
     * laid out with width 0.
     */
    @Test
    public void childrenPastTheLastLineAreReplacedByTheEllipse() {
        Application c = RuntimeEnvironment.getApplication();
        EllipseFlowLayout layout = new EllipseFlowLayout(c);
        layout.setMaxLines(2);
        View more = chip(c, 30);
        layout.setEllipseView(more);
        View[] chips = new View[5];
        for (int i = 0; i < chips.length; i++) {
            chips[i] = chip(c, 45);
            layout.addView(chips[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int spacing = Math.round(4 * c.getResources().getDisplayMetrics().density);
        int width = 2 * 45 + spacing + 10;
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());

        // two chips a line; the fourth makes room for the ellipse, the fifth is left out
        assertEquals(0, chips[2].getLeft());
        // The wrapped line starts below the first one.
        assertTrue(chips[2].getTop() > 0);
        assertEquals(0, chips[3].getWidth());
        assertEquals(0, chips[4].getWidth());
        assertEquals(45 + spacing, more.getLeft());
        assertEquals(chips[2].getTop(), more.getTop());
        assertEquals(30, more.getWidth());
        // Two lines of 20 plus one spacing between them: 44 at density 1.
        assertEquals(2 * 20 + spacing, layout.getMeasuredHeight());
    }
}
