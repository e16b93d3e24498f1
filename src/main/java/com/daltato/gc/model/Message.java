/*
 * Data class holding a message's date, text and sender, each behind a plain getter and setter with
 * no checks.
 */
package com.daltato.gc.model;

import java.util.Date;

public class Message {
    Date date;
    String text,sender;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
