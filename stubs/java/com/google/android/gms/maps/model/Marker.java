// Stand-in for Google Play services (maps): a marker the map keeps in memory and does not draw.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private boolean visible = true;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Only the flag changes here, whereas the library also shows or hides the drawn marker;
        // this stub draws nothing.
        this.visible = visible;
    }
}
