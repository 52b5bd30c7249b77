/*
 * Callback for InterstitialLoader: loaded ads and open/close events carry a type code, and
 * getFloors optionally supplies fallback floor names.
 */
package com.selravel.manger.ad;

import java.util.ArrayList;

public abstract class InterstitialCallback {

    public abstract void onAdLoaded(Object ad, int loaderType);

    public abstract void onAdOpened(int type);

    public abstract void onAdClosed(int type);

    public abstract void onNoAdAvailable();

    public ArrayList<String> getFloors() {
        return null;
    }
}
