/*
 * Data class holding an id, a uid and a feedback text, each behind a plain getter and setter with
 * no checks.
 */
package com.daltato.gc.model;

public class Feedback {
    String id,uid,feedbacktext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFeedbacktext() {
        return feedbacktext;
    }

    public void setFeedbacktext(String feedbacktext) {
        this.feedbacktext = feedbacktext;
    }
}
