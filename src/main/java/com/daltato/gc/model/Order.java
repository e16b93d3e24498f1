/*
 * Data holder for a placed order. BasketFragment fills it, writes it whole to Firestore and passes
 * it to OrderView as an Intent extra, which is why it and its BasketItem list are Serializable.
 */
package com.daltato.gc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Order implements Serializable {
    Address2 address;
    Date cancelDate,date;
    /**
     * Checkout sets deliveryMode to 0 for express and 1 otherwise, and starts status at 0.
     */
    int deliveryMode,status;
    ArrayList<BasketItem> items;
    /**
     * price is text, not a number, and BasketFragment fills it with the subtotal string. oid is
     * also the order's document id.
     */
    String oid,price,title,uid;
    /**
     * review starts false at checkout; reviewValue and reviewtext are not set there.
     */
    boolean review;
    double reviewValue;
    String reviewtext;

    public Address2 getAddress() {
        return address;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public Date getDate() {
        return date;
    }

    public int getDeliveryMode() {
        return deliveryMode;
    }

    public ArrayList<BasketItem> getItems() {
        return items;
    }

    public String getOid() {
        return oid;
    }

    public String getPrice() {
        return price;
    }

    public double getReviewValue() {
        return reviewValue;
    }

    public String getReviewtext() {
        return reviewtext;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The is-prefix getter maps to a property named review when Firestore reads the class.
     */
    public boolean isReview() {
        return review;
    }

    public void setAddress(Address2 address) {
        this.address = address;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDeliveryMode(int deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in the order.
     */
    public void setItems(ArrayList<BasketItem> items) {
        this.items = items;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    public void setReviewValue(double reviewValue) {
        this.reviewValue = reviewValue;
    }

    public void setReviewtext(String reviewtext) {
        this.reviewtext = reviewtext;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
