/*
 * A plain holder for one ride-share stop. The setters take primitive doubles, but the getters
 * return boxed Double values, which stay null until their setter is called.
 */
package com.milador.activity;

/**
 * One ride-share stop: its order index from the server and its coordinates.
 */
public class RideshareIndex {

    private int index;
    private Double latitude;
    private Double longitude;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
