/*
 * Maps a user document to fields for name, email, phone, token, picture URL, gender and date of
 * birth. Profile reads it through toObject and shows gender 0 as Female and any other value as
 * Male.
 */
package com.daltato.gc.model;

import java.util.Date;

public class UserProfile {
    String name,email,phone,token,picUrl;
    /**
     * A primitive int, so a document without a gender field reads as 0.
     */
    int gender;
    /**
     * May be null; Profile then leaves the date field empty, and it saves null back when that
     * field is blank.
     */
    Date dob;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }
}
