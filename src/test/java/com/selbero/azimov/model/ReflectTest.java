package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import com.selbero.azimov.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The platform calls and static calls that Reflect makes by reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectTest {

    @Test
    public void theCallsReachTheirMethods() {
        // A single pointer at (10, 20); MotionEvent.obtain takes it from the platform pool, so it
        // is recycled after use.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        assertEquals(1, Reflect.getPointerCount(touch));
        touch.recycle();

        // a static method with no arguments, neither parameters nor types set
        assertSame(Controller.getContext(), Reflect.BuildClass.withClassName(Controller.class).runMethod("getContext"));
    }
}
