/*
 * Carries a response_status string and a message string with matching getters and setters, and
 * adds no parsing or checks of its own.
 */
package com.milador.bean;

public class LangaugeSet {
    private String response_status;

    private String message;

    public String getMessage() {
        return message;
    }

    public String getResponse_status() {
        return response_status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse_status(String response_status) {
        this.response_status = response_status;
    }
}
