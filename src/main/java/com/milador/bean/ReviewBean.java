/*
 * Maps a reviews reply: the inherited envelope fields plus the list under the detail key. Each
 * entry is one review with rating, reason text, feedback message, date, and rider name and image,
 * all kept as strings. Fields are public and also have getters and setters.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReviewBean extends ResponseBean {
    @SerializedName("detail")
    public ArrayList<ReviewArrayBean> reviewList;

    /**
     * An inner class, so each entry belongs to an enclosing ReviewBean instance. Gson fills it
     * from the keys below.
     */
    public class ReviewArrayBean {
        /**
         * The comment field and its getComment and setComment accessors hold the value sent under
         * the rqst_accpt_driver_userid key.
         */
        @SerializedName("rqst_accpt_driver_userid")
        public String comment;
        @SerializedName("feedback_reason_message")
        public String feedbackreason_message;
        /**
         * The rating arrives as a string under the key ratting, so callers must parse it before
         * doing arithmetic with it.
         */
        @SerializedName("ratting")
        public String ratting;
        @SerializedName("reason_text")
        public String reason_text;
        @SerializedName("review_date")
        public String review_date;
        @SerializedName("rider_image")
        public String riderImage;
        @SerializedName("rider_name")
        public String riderName;

        public String getComment() {
            return this.comment;
        }

        public String getFeedbackreason_message() {
            return this.feedbackreason_message;
        }

        public String getRatting() {
            return this.ratting;
        }

        public String getReason_text() {
            return this.reason_text;
        }

        public String getReview_date() {
            return this.review_date;
        }

        public String getRiderImage() {
            return this.riderImage;
        }

        public String getRiderName() {
            return this.riderName;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setFeedbackreason_message(String feedbackreason_message) {
            this.feedbackreason_message = feedbackreason_message;
        }

        public void setRatting(String ratting) {
            this.ratting = ratting;
        }

        public void setReason_text(String reason_text) {
            this.reason_text = reason_text;
        }

        public void setReview_date(String review_date) {
            this.review_date = review_date;
        }

        public void setRiderImage(String riderImage) {
            this.riderImage = riderImage;
        }

        public void setRiderName(String riderName) {
            this.riderName = riderName;
        }

        public String toString() {
            return "ReviewArrayBean{riderImage='" + this.riderImage + '\'' + ", review_date='" + this.review_date + '\'' + ", riderName='" + this.riderName + '\'' + ", feedbackreason_message='" + this.feedbackreason_message + '\'' + ", reason_text='" + this.reason_text + '\'' + ", ratting='" + this.ratting + '\'' + ", comment='" + this.comment + '\'' + '}';
        }
    }

    /**
     * Prepends the inherited envelope via super.toString(), so the ResponseBean text is nested
     * inside ReviewBean{...}, followed by each entry's own toString.
     */
    public String toString() {
        return "ReviewBean{" + super.toString() + " reviewList=" + this.reviewList + '}';
    }
}
