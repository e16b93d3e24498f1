/*
 * Holder for a review with four text fields (comments, farmerId, name, picUrl), exposed through
 * getter and setter pairs with no checks.
 */
package com.daltato.gc.model;

public class FarmerReview {
    String comments,farmerId,name,picUrl;

    public String getComments() {
        return comments;
    }

    public String getFarmerId() {
        return farmerId;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setFarmerId(String farmerId) {
        this.farmerId = farmerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
