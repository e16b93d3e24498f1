/*
 * Wraps a single map from string keys to integer values behind a getter and setter.
 */
package com.daltato.gc.model;

import java.util.Map;

public class SearchData {
    Map<String, Integer> items;

    public Map<String, Integer> getItems() {
        return items;
    }

    public void setItems(Map<String, Integer> items) {
        this.items = items;
    }
}
