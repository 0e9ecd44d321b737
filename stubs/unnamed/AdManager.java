/*
 * showAd returns at once and does nothing.
 */
package unnamed;

/**
 * Stand-in for the app's ad manager; the ad network is not rebuilt here, so it shows no ad.
 */
public class AdManager {

    public static void showAd() {
    }
}
