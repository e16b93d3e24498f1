/*
 * Holds constants only. Callers build paths from them, such as Users/{uid}/Addresses in
 * AllAddresses, so changing a value moves where every such caller reads and writes.
 */
package com.daltato.gc.utils;

// Firestore collection and document names used across the app.
public final class DbPaths {
    public static final String USERS = "Users";
    public static final String BASKET = "Basket";
    public static final String ADDRESSES = "Addresses";
    public static final String ORDERS = "Orders";
    public static final String FACTS = "Facts";
    public static final String COUPONS = "Coupons";
    public static final String COUPON_DOC = "Coupon";
    public static final String STATS = "Stats";
    public static final String FARMERS = "Farmers";
    public static final String MESSAGES = "Messages";
}
