/*
 * Data class for an offer's title, description and image URL. It is Serializable, so it can be put
 * into an Intent or Bundle as a serializable extra.
 */
package com.daltato.gc.model;

import java.io.Serializable;

public class Offer implements Serializable {
    String title,description,imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
