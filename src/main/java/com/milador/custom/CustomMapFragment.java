package com.milador.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view sits in a {@link MapWrapperLayout}, so touches on the map reach a
 * drag listener. A listener set before the view exists is handed on when the view is made.
 */
public class CustomMapFragment extends SupportMapFragment {

    private MapWrapperLayout mapWrapperLayout;
    private MapWrapperLayout.MapDragListener onDragListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mapWrapperLayout = new MapWrapperLayout(inflater.getContext());
        mapWrapperLayout.addView(mapView);
        mapWrapperLayout.setOnDragListener(onDragListener);
        return mapWrapperLayout;
    }

    public void setOnDragListener(MapWrapperLayout.MapDragListener onDragListener) {
        this.onDragListener = onDragListener;
        if (mapWrapperLayout != null) {
            mapWrapperLayout.setOnDragListener(onDragListener);
        }
    }
}
