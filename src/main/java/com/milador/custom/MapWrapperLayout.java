package com.milador.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame around the map view that reports every touch on the map, so a screen can tell when the
 * user drags the map.
 */
public class MapWrapperLayout extends FrameLayout {

    public interface MapDragListener {
        void onDrag(MotionEvent motionEvent);
    }

    private MapDragListener mapDragListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(MapDragListener mapDragListener) {
        this.mapDragListener = mapDragListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mapDragListener != null) {
            mapDragListener.onDrag(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
