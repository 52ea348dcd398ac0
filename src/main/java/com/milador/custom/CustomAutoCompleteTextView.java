package com.milador.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.milador.util.Utils;

/**
 * An AutoCompleteTextView in the app's font that reports taps on its compound drawables.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private DrawableClickListener clickListener;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) {
            return;
        }
        Typeface current = getTypeface();
        setTypeface(new Utils(context).getTypeface(), current != null ? current.getStyle() : Typeface.NORMAL);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition position = CompoundDrawableTouch.find(this, event);
            if (position != null) {
                clickListener.onClick(position);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
}
