/*
 * Maps an earnings reply into a tree. The top level adds currency and distance-unit strings to the
 * inherited envelope fields, and revenue holds a list of weeks, each week a list of days, and each
 * day a list of trips. Gson fills every level from the keys in the @SerializedName annotations, so
 * the type declared on each field decides how that part of the JSON is read. Money values are
 * float and counts are int, while dates, times and distance stay strings. Each nested class is an
 * inner class, so its instances belong to an enclosing RevenueBean.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RevenueBean extends ResponseBean implements Serializable {
    @SerializedName("country_currency")
    private String countryCurrency;
    @SerializedName("distance_measurement")
    private String distanceUnit;
    @SerializedName("revenue")
    private Revenue revenue;

    /**
     * One trip inside a day. Distance and the start and end times are kept as the strings
     * received, and only the earning is numeric.
     */
    public class DayTripRevenue implements Serializable {
        @SerializedName("distance")
        private String distance;
        @SerializedName("end_time")
        private String endTime;
        @SerializedName("start_time")
        private String startTime;
        /**
         * If the JSON has no earn_trip key, this keeps the primitive default 0.0, which looks the
         * same as a real zero earning.
         */
        @SerializedName("earn_trip")
        private float tripEarn;

        public String getDistance() {
            return this.distance;
        }

        public String getEndTime() {
            return this.endTime;
        }

        public String getStartTime() {
            return this.startTime;
        }

        public float getTripEarn() {
            return this.tripEarn;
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

        public String toString() {
            return "DayTripRevenue{distance='" + this.distance + '\'' + ", tripEarn=" + this.tripEarn + ", startTime='" + this.startTime + '\'' + ", endTime='" + this.endTime + '\'' + '}';
        }
    }

    /**
     * One calendar day: its date string, the trip count and day total as sent, and the per-trip
     * entries under day_trip. The totals are read from the JSON and never recomputed from the trip
     * list, so nothing here makes them match its sum or size.
     */
    public class DaysRevenue implements Serializable {
        @SerializedName("date")
        private String date;
        /**
         * Package-private, unlike its siblings, but Gson reads it through the annotation just the
         * same. It stays null when day_trip is absent.
         */
        @SerializedName("day_trip")
        List<DayTripRevenue> dayTripRevenueList;
        @SerializedName("total_earning_day")
        private float tripEarningDay;
        @SerializedName("trip_per_day")
        private int tripPerDay;

        public String getDate() {
            return this.date;
        }

        public List<DayTripRevenue> getDayTripRevenueList() {
            return this.dayTripRevenueList;
        }

        public float getTripEarningDay() {
            return this.tripEarningDay;
        }

        public int getTripPerDay() {
            return this.tripPerDay;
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

        public String toString() {
            return "DaysRevenue{date='" + this.date + '\'' + ", tripPerDay=" + this.tripPerDay + ", tripEarningDay=" + this.tripEarningDay + ", dayTripRevenueList=" + this.dayTripRevenueList + '}';
        }
    }

    /**
     * Wrapper whose only content is the week list under the week key, reached via getRevenue().
     */
    public class Revenue implements Serializable {
        @SerializedName("week")
        List<WeekRevenue> weekRevenueList;

        public List<WeekRevenue> getWeekRevenueList() {
            return this.weekRevenueList;
        }

        public void setWeekRevenueList(List<WeekRevenue> weekRevenueList) {
            this.weekRevenueList = weekRevenueList;
        }

        public String toString() {
            return "Revenue{weekRevenueList=" + this.weekRevenueList + '}';
        }
    }

    /**
     * One week: its days, the week total, start and end date strings, and the week number of the
     * year. weekEarn, like the day totals, is taken as sent rather than summed from
     * daysRevenueList.
     */
    public class WeekRevenue implements Serializable {
        @SerializedName("days")
        private List<DaysRevenue> daysRevenueList;
        @SerializedName("week_earn")
        private float weekEarn;
        @SerializedName("week_end_date")
        private String weekEndDate;
        @SerializedName("week_number_of_year")
        private int weekNumberofYear;
        @SerializedName("week_start_date")
        private String weekStartDate;

        public List<DaysRevenue> getDaysRevenueList() {
            return this.daysRevenueList;
        }

        public float getWeekEarn() {
            return this.weekEarn;
        }

        public String getWeekEndDate() {
            return this.weekEndDate;
        }

        public int getWeekNumberofYear() {
            return this.weekNumberofYear;
        }

        public String getWeekStartDate() {
            return this.weekStartDate;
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

        public String toString() {
            return "WeekRevenue{weekNumberofYear=" + this.weekNumberofYear + ", weekStartDate='" + this.weekStartDate + '\'' + ", weekEndDate='" + this.weekEndDate + '\'' + ", weekEarn=" + this.weekEarn + ", daysRevenueList=" + this.daysRevenueList + '}';
        }
    }

    public String getCountryCurrency() {
        return this.countryCurrency;
    }

    public String getDistanceUnit() {
        return this.distanceUnit;
    }

    public Revenue getRevenue() {
        return this.revenue;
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

    /**
     * Prints only the fields declared here and the nested revenue tree. Inherited envelope fields
     * such as responseStatus and message are left out, whereas ReviewBean.toString includes
     * super.toString().
     */
    public String toString() {
        return "RevenueBean{countryCurrency='" + this.countryCurrency + '\'' + ", distanceUnit='" + this.distanceUnit + '\'' + ", revenue=" + this.revenue + '}';
    }
}
