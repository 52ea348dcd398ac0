package com.milador.bean;

/**
 * A pickup point for a scheduled ride's range check: coordinates as text and the place id.
 */
public class LatLngBean {

    private String lat;
    private String lng;
    private String placeId;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPlaceId() {
        return placeId;
    }
}
