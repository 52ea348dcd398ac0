/*
 * Maps a notification response: an unread count plus a list of NotificationListData entries read
 * from detail, on top of the fields ResponseBean maps. The fields are public and have no
 * accessors, so callers read and write them directly.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationBean extends ResponseBean {

    /**
     * Primitive int, so a response without unread_cnt leaves it at 0.
     */
    @SerializedName("unread_cnt")
    public int unreadCount;

    @SerializedName("detail")
    public ArrayList<NotificationListData> NotificationDetail;

    @Override
    public String toString() {
        // ResponseBean's own toString output comes before this class's fields.
        return "NotificationBean{" +
                super.toString() + " unreadCount=" + unreadCount +
                ", NotificationDetail=" + NotificationDetail +
                '}';
    }

    public class NotificationListData implements Serializable{

        @SerializedName("noty_id")
        public String notificationId;

        /**
         * The JSON key title is read into the field named message.
         */
        @SerializedName("title")
        public String message;

        @SerializedName("userid")
        public String userId;

        @SerializedName("date")
        public String date;

        @Override
        public String toString() {
            return "NotificationListData{" +
                    "message='" + message + '\'' +
                    ", userId='" + userId + '\'' +
                    ", notificationId='" + notificationId + '\'' +
                    ", date='" + date + '\'' +
                    '}';
        }
    }


}
