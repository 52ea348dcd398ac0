/*
 * Holds one saved favourite address as plain text fields with getters and setters: a place id, a
 * title and a description, coordinates stored as strings, and country, state and postal code
 * details.
 */
package com.milador.bean;

/**
 * A saved favourite address, one row of FavoriteAddressDBHelper's table. Coordinates are kept as
 * the text they were stored with.
 */
public class FavoriteAddressBean {

    private String placeId;
    private String title;
    private String description;
    /**
     * Latitude and longitude stay strings; SearchPickupActivity passes them on unchanged as the
     * pickup coordinates, so no number parsing happens here or there.
     */
    private String latitude;
    private String longitude;
    /**
     * The short country code, which SearchPickupActivity stores under the session's country id key
     * when a favourite becomes the pickup.
     */
    private String countryCode;
    private String countryName;
    private String state;
    private String postalCode;

    public FavoriteAddressBean() {
    }

    /**
     * Sets only the id, title and description; the coordinates and the region fields stay null
     * until their setters are called.
     */
    public FavoriteAddressBean(String placeId, String title, String description) {
        this.placeId = placeId;
        this.title = title;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
