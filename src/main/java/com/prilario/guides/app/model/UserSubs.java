/*
 * Serializable user subscription record read from JSON with short keys: s for the status flag, sdt
 * and edt for the start and end times, and oid for the order id. The time setters take epoch
 * milliseconds as a string and store a Date, and the getters return that Date.
 */
package com.prilario.guides.app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

public class UserSubs implements Serializable {
    public Date startDateTime;
    public Date endDateTime;
    public String orderId;
    public boolean status;

    @JsonProperty("s")
    public boolean isStatus() {
        return status;
    }

    @JsonProperty("s")
    public void setStatus(boolean status) {
        this.status = status;
    }

    @JsonProperty("sdt")
    public Date getStartDateTime() {
        return startDateTime;
    }

    @JsonProperty("sdt")
    public void setStartDateTime(String sDateTime) {
        // A null or non-numeric sdt makes Long.valueOf throw NumberFormatException out of this
        // setter; edt below behaves the same.
        Long lStartDate = Long.valueOf(sDateTime);
        this.startDateTime = new Date(lStartDate);
    }

    @JsonProperty("edt")
    public Date getEndDateTime() {
        return endDateTime;
    }

    @JsonProperty("edt")
    public void setEndDateTime(String endDateTime) {
        Long lEndDate = Long.valueOf(endDateTime);
        this.endDateTime = new Date(lEndDate);
    }

    @JsonProperty("oid")
    public String getOrderId() {
        return orderId;
    }

    @JsonProperty("oid")
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
