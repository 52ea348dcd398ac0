/*
 * Holds a list of LatLong points. Each point has a centre coordinate, offset coordinates to the
 * north, south, east and west, a step duration and a final distance, all behind plain accessors.
 * No serialization annotations appear, so any name-based mapper would use the field names exactly
 * as written, mixed case included.
 */
package com.milador.bean;

import java.util.List;

public class StartLatLong {

    /**
     * Package-private with no initializer, so it is null until setLatlonglist is called or a
     * mapper fills it. getLatlonglist returns that same reference.
     */
    List<LatLong> latlonglist;

    public List<LatLong> getLatlonglist() {
        return latlonglist;
    }

    public void setLatlonglist(List<LatLong> latlonglist) {
        this.latlonglist = latlonglist;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing instance, as in
     * outer.new LatLong().
     */
    public class LatLong {
        /**
         * Primitive doubles default to 0.0, so an unset point reads as latitude 0, longitude 0 and
         * cannot be told apart from a real point at that spot.
         */
        private double latitude;
        private double longitude;
        /**
         * Casing varies: offsetWestLatitude has a capital W, while offsetwestLongitude and the
         * east, north and south fields are all lower case. A mapper that matches by name needs
         * keys spelled exactly this way.
         */
        private double offsetWestLatitude;
        private double offseteastLatitude;
        private double offseteastLongitude;
        private double offsetnorthLatitude;
        private double offsetnorthLongitude;
        private double offsetsouthLatitude;
        private double offsetsouthLongitude;
        private double offsetwestLongitude;
        /**
         * Plain ints that default to 0 when never set. This class does not fix their units.
         */
        private int stepduration;
        private int finaldistance;

        public int getFinaldistance() {
            return finaldistance;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getOffsetWestLatitude() {
            return offsetWestLatitude;
        }

        public double getOffseteastLatitude() {
            return offseteastLatitude;
        }

        public double getOffseteastLongitude() {
            return offseteastLongitude;
        }

        public double getOffsetnorthLatitude() {
            return offsetnorthLatitude;
        }

        public double getOffsetnorthLongitude() {
            return offsetnorthLongitude;
        }

        public double getOffsetsouthLatitude() {
            return offsetsouthLatitude;
        }

        public double getOffsetsouthLongitude() {
            return offsetsouthLongitude;
        }

        public double getOffsetwestLongitude() {
            return offsetwestLongitude;
        }

        public int getStepduration() {
            return stepduration;
        }

        public void setFinaldistance(int finaldistance) {
            this.finaldistance = finaldistance;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setOffsetWestLatitude(double offsetWestLatitude) {
            this.offsetWestLatitude = offsetWestLatitude;
        }

        public void setOffseteastLatitude(double offseteastLatitude) {
            this.offseteastLatitude = offseteastLatitude;
        }

        public void setOffseteastLongitude(double offseteastLongitude) {
            this.offseteastLongitude = offseteastLongitude;
        }

        public void setOffsetnorthLatitude(double offsetnorthLatitude) {
            this.offsetnorthLatitude = offsetnorthLatitude;
        }

        public void setOffsetnorthLongitude(double offsetnorthLongitude) {
            this.offsetnorthLongitude = offsetnorthLongitude;
        }

        public void setOffsetsouthLatitude(double offsetsouthLatitude) {
            this.offsetsouthLatitude = offsetsouthLatitude;
        }

        public void setOffsetsouthLongitude(double offsetsouthLongitude) {
            this.offsetsouthLongitude = offsetsouthLongitude;
        }

        public void setOffsetwestLongitude(double offsetwestLongitude) {
            this.offsetwestLongitude = offsetwestLongitude;
        }

        public void setStepduration(int stepduration) {
            this.stepduration = stepduration;
        }
    }


}
