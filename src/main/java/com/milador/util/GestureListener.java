/*
 * Turns fling gestures into four swipe callbacks. onDown returns true so the detector keeps
 * following the gesture and later reports the fling. onFling compares the start and end points,
 * takes the axis with the larger movement and calls the matching onSwipe method only if both the
 * distance and the speed on that axis exceed 100.
 */
package com.milador.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class is used for call back for handle Swipe even.
 *
 */

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Distance in pixels and speed in pixels per second that a fling must exceed on its main axis
     * to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    // Handles the swipe direction.
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Condition For handle Swipe even.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        boolean result = false;
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Example: going from (0,0) to (150,40) at vX 300 gives diffX 150 against diffY 40,
            // both thresholds passed, and a positive diffX, so onSwipeRight runs.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(vX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(vY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
            }
            // True for any fling that gets this far, even one too short or slow to be a swipe;
            // false only when an exception was caught.
            result = true;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

}
