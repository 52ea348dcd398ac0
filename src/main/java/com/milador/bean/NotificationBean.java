package com.milador.bean;

import com.google.gson.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields are public and read directly. unreadCount is 0 until set, so a missing count reads as
 * zero.
 */
public class NotificationBean extends ResponseBean {

    @c(a = "unread_cnt")
    public int unreadCount;

    @c(a = "detail")
    public ArrayList<NotificationListData> NotificationDetail;

    @Override
    public String toString() {
        return "NotificationBean{" +
                super.toString() + " unreadCount=" + unreadCount +
                ", NotificationDetail=" + NotificationDetail +
                '}';
    }

    /**
     * Inner class, so each instance keeps a reference to its NotificationBean. The title key fills
     * message.
     */
    public class NotificationListData implements Serializable{

        @c(a = "noty_id")
        public String notificationId;

        @c(a = "title")
        public String message;

        @c(a = "userid")
        public String userId;

        @c(a = "date")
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
