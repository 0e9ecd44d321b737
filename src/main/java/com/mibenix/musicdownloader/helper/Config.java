/*
 * Holds the catalogue API client ids and hands out one at random on each call, with every id
 * equally likely.
 */
package com.mibenix.musicdownloader.helper;

import java.util.Random;

/**
 * The catalogue API's client ids. These are placeholders: put your own client ids here.
 */
public class Config {

    public static final String[] CLIENT_IDS = {
            "YOUR_CLIENT_ID_1",
            "YOUR_CLIENT_ID_2",
            "YOUR_CLIENT_ID_3",
    };

    private static final Random random = new Random();

    /**
     * Throws if CLIENT_IDS is ever emptied, because Random.nextInt rejects a bound of zero.
     */
    public static String pickRandomClientId() {
        return CLIENT_IDS[random.nextInt(CLIENT_IDS.length)];
    }
}
