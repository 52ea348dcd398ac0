/*
 * Maps a JSON incentive response onto a tree of plain objects. The top bean holds the currency and
 * distance-unit strings plus one Revenue. Revenue holds a list of weeks, each WeekRevenue holds
 * its days, and each DaysRevenue holds its per-trip DayTripRevenue entries. Gson fills the fields
 * through the SerializedName keys, so the Java field names can differ from the JSON ones. The
 * getters and setters pass references through without copying or checking. A caller walks down the
 * tree, for example
 * getRevenue().getWeekRevenueList().get(0).getDaysRevenueList().get(0).getDayTripRevenueList(),
 * and any level may be null when its key is absent from the JSON.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Extends ResponseBean, so whatever ResponseBean maps is filled from the same JSON object as the
 * keys declared here.
 */
public class IncentiveBean extends ResponseBean implements Serializable {


    @SerializedName("country_currency")
    private String countryCurrency;
    /**
     * The JSON key distance_measurement lands in distanceUnit as a plain string; no distance is
     * converted in this class.
     */
    @SerializedName("distance_measurement")
    private String distanceUnit;
    /**
     * The key incentive holds a nested object, not a number, and this field stays null when that
     * key is missing.
     */
    @SerializedName("incentive")
    private Revenue revenue;

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public Revenue getRevenue() {
        return revenue;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return "RevenueBean{" +
                "countryCurrency='" + countryCurrency + '\'' +
                ", distanceUnit='" + distanceUnit + '\'' +
                ", revenue=" + revenue +
                '}';
    }


    /**
     * Wraps the list under the JSON key week. As a non-static inner class, each instance holds an
     * implicit reference to an enclosing IncentiveBean, and Java serialization writes that
     * instance along with it when the reference is set.
     */
    public class Revenue implements Serializable {

        @SerializedName("week")
        List<WeekRevenue> weekRevenueList;

        public List<WeekRevenue> getWeekRevenueList() {
            return weekRevenueList;
        }

        public void setWeekRevenueList(List<WeekRevenue> weekRevenueList) {
            this.weekRevenueList = weekRevenueList;
        }

        @Override
        public String toString() {
            return "Revenue{" +
                    "weekRevenueList=" + weekRevenueList +
                    '}';
        }
    }

    public class WeekRevenue implements Serializable {

        /**
         * Primitive int, so it stays 0 when week_number_of_year is absent instead of becoming
         * null.
         */
        @SerializedName("week_number_of_year")
        private int weekNumberofYear;
        @SerializedName("week_start_date")
        private String weekStartDate;
        @SerializedName("week_end_date")
        private String weekEndDate;
        /**
         * The week total is taken as sent; nothing here adds up the days' tripEarningDay values to
         * check or rebuild it.
         */
        @SerializedName("week_earn")
        private float weekEarn;


        /**
         * Per-day breakdown for this week, in the order the JSON array lists the days.
         */
        @SerializedName("days")
        private List<DaysRevenue> daysRevenueList;

        public List<DaysRevenue> getDaysRevenueList() {
            return daysRevenueList;
        }

        public float getWeekEarn() {
            return weekEarn;
        }

        public String getWeekEndDate() {
            return weekEndDate;
        }

        public int getWeekNumberofYear() {
            return weekNumberofYear;
        }

        public String getWeekStartDate() {
            return weekStartDate;
        }

        public void setDaysRevenueList(List<DaysRevenue> daysRevenueList) {
            this.daysRevenueList = daysRevenueList;
        }

        public void setWeekEarn(float weekEarn) {
            this.weekEarn = weekEarn;
        }

        public void setWeekEndDate(String weekEndDate) {
            this.weekEndDate = weekEndDate;
        }

        public void setWeekNumberofYear(int weekNumberofYear) {
            this.weekNumberofYear = weekNumberofYear;
        }

        public void setWeekStartDate(String weekStartDate) {
            this.weekStartDate = weekStartDate;
        }

        @Override
        public String toString() {
            return "WeekRevenue{" +
                    "weekNumberofYear=" + weekNumberofYear +
                    ", weekStartDate='" + weekStartDate + '\'' +
                    ", weekEndDate='" + weekEndDate + '\'' +
                    ", weekEarn=" + weekEarn +
                    ", daysRevenueList=" + daysRevenueList +
                    '}';
        }
    }


    /**
     * One day within a week, with its date strings, a count, a total and the per-trip entries read
     * from day_incentive.
     */
    public class DaysRevenue implements Serializable {
        @SerializedName("date")
        private String date;
        @SerializedName("date_day")
        private String dateday;
        /**
         * The JSON key incentive_per_day is read into tripPerDay as an int, so a fractional JSON
         * number here makes Gson reject the response instead of rounding it.
         */
        @SerializedName("incentive_per_day")
        private int tripPerDay;
        /**
         * Day total as a float read from total_earning_day; float precision applies, so amounts
         * with many digits may not be held exactly.
         */
        @SerializedName("total_earning_day")
        private float tripEarningDay;

        /**
         * Trip-level entries for this day: null when day_incentive is missing, and an empty list
         * when it is an empty array.
         */
        @SerializedName("day_incentive")
        List<DayTripRevenue> dayTripRevenueList;

        public String getDate() {
            return date;
        }

        public List<DayTripRevenue> getDayTripRevenueList() {
            return dayTripRevenueList;
        }

        public float getTripEarningDay() {
            return tripEarningDay;
        }

        public int getTripPerDay() {
            return tripPerDay;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDayTripRevenueList(List<DayTripRevenue> dayTripRevenueList) {
            this.dayTripRevenueList = dayTripRevenueList;
        }

        public void setTripEarningDay(float tripEarningDay) {
            this.tripEarningDay = tripEarningDay;
        }

        public void setTripPerDay(int tripPerDay) {
            this.tripPerDay = tripPerDay;
        }

        @Override
        public String toString() {
            return "DaysRevenue{" +
                    "date='" + date + '\'' +
                    ", tripPerDay=" + tripPerDay +
                    ", tripEarningDay=" + tripEarningDay +
                    ", dayTripRevenueList=" + dayTripRevenueList +
                    '}';
        }
    }

    /*
     * will be used as Inner list if above one.
     * */
    public class DayTripRevenue implements Serializable{

        /**
         * The JSON key start_date fills startTime; both times stay raw strings, so any parsing or
         * comparison is left to the caller.
         */
        @SerializedName("start_date")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        /**
         * Distance is kept as the raw string, so a caller must parse it before doing arithmetic
         * with it.
         */
        @SerializedName("distance")
        private String distance;
        /**
         * Incentive for this trip, read from earn_incentive; a missing key leaves it at 0.0.
         */
        @SerializedName("earn_incentive")
        private float tripEarn;

        public String getDistance() {
            return distance;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public float getTripEarn() {
            return tripEarn;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setTripEarn(float tripEarn) {
            this.tripEarn = tripEarn;
        }

        @Override
        public String toString() {
            return "DayTripRevenue{" +
                    "distance='" + distance + '\'' +
                    ", tripEarn=" + tripEarn +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    '}';
        }
    }
}
