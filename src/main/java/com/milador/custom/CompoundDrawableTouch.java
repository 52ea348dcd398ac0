package com.milador.custom;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Finds which compound drawable of a text view a touch landed on, for the text fields that
 * report drawable taps.
 */
final class CompoundDrawableTouch {

    private CompoundDrawableTouch() {
    }

    /**
     * The position of the drawable under the touch, or null when the touch is on the text.
     */
    static DrawableClickListener.DrawablePosition find(TextView view, MotionEvent event) {
        Drawable[] drawables = view.getCompoundDrawables();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A little slack around each drawable makes small icons easier to hit.
        int slack = (int) (8 * view.getResources().getDisplayMetrics().density);
        if (drawables[2] != null) {
            Rect bounds = drawables[2].getBounds();
            if (x >= view.getWidth() - view.getPaddingRight() - bounds.width() - slack) {
                return DrawableClickListener.DrawablePosition.RIGHT;
            }
        }
        if (drawables[0] != null) {
            Rect bounds = drawables[0].getBounds();
            if (x <= view.getPaddingLeft() + bounds.width() + slack) {
                return DrawableClickListener.DrawablePosition.LEFT;
            }
        }
        if (drawables[1] != null) {
            Rect bounds = drawables[1].getBounds();
            if (y <= view.getPaddingTop() + bounds.height() + slack) {
                return DrawableClickListener.DrawablePosition.TOP;
            }
        }
        if (drawables[3] != null) {
            Rect bounds = drawables[3].getBounds();
            if (y >= view.getHeight() - view.getPaddingBottom() - bounds.height() - slack) {
                return DrawableClickListener.DrawablePosition.BOTTOM;
            }
        }
        return null;
    }
}
