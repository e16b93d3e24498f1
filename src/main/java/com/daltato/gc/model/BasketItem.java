/*
 * One basket entry, read from Firestore basket documents by BasketFragment and carried inside an
 * Order. Being Serializable lets it travel with the order in an Intent extra.
 */
package com.daltato.gc.model;

import java.io.Serializable;

public class BasketItem implements Serializable  {
    /**
     * rquantity holds the product name before a '|' separator; BasketFragment takes that part for
     * an order's title.
     */
    String itemId,name,itemTitle,nutrionalfact,picUrl,rquantity;
    double price,stock;
    int sellType;

    public String getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getName() {
        return name;
    }

    public String getNutrionalfact() {
        return nutrionalfact;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Added as-is into the basket subtotal, with no quantity multiplied in.
     */
    public double getPrice() {
        return price;
    }

    public String getRquantity() {
        return rquantity;
    }

    public int getSellType() {
        return sellType;
    }

    public double getStock() {
        return stock;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNutrionalfact(String nutrionalfact) {
        this.nutrionalfact = nutrionalfact;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRquantity(String rquantity) {
        this.rquantity = rquantity;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }
}
