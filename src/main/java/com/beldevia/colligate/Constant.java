/*
 * Holds the base addresses and identifiers shared across the app; login requests append their path
 * to API1.
 */
package com.beldevia.colligate;

public class Constant {
    public static final String API="http://admin.store.example/api";
    public static final String API1="https://app.store.example/public/api";
    public static final String API2="http://shop.store.example/api";
    public static final String WX_ID="YOUR_WX_APP_ID";
    public static final String HOST_IMAGE="http://shop.store.example";
    public static final String RONGYUN_USER_TOKEN="RONGYUN_USER_TOKEN";

    public static final int PAGE_INDEX=0;

}
