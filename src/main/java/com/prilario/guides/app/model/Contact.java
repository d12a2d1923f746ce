/*
 * Four optional string fields for a place's contact details, each null until set. No format is
 * checked here, so a caller must handle a null or empty value before dialing, mailing or opening
 * it.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;

/**
 * A place's contact details.
 */
public class Contact implements Serializable {

    String phone;
    String email;
    String website;
    String address;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
