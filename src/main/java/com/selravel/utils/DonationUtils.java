/*
 * Stores and reads one donation flag in user preferences; it reads false until markDonated has
 * run.
 */
package com.selravel.utils;

import com.selravel.utils.prefs.SharedPrefs;

public class DonationUtils {

    /** Donation status */
    public static void markDonated() {
        SharedPrefs.getUserPrefs().putBoolean("has_donated", true);
    }

    public static boolean hasDonated() {
        return SharedPrefs.getUserPrefs().getBoolean("has_donated", false);
    }
}
