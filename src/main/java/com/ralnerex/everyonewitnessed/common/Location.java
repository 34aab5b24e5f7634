/*
 * Process-wide last known position and address; zero and empty until set.
 */
package com.ralnerex.everyonewitnessed.common;

public class Location {
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static String address = "";
}
