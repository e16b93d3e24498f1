/*
 * Wraps a single string-to-string HashMap behind a getter and setter.
 */
package com.daltato.gc.model;

import java.util.HashMap;

public class StockNotification {
    HashMap<String, String> hashMap;

    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }
}
