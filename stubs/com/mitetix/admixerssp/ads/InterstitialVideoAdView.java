/*
 * Stand-in for the AdMixer mediation layer's InterstitialVideoAdView (the host, not served by any
 * registry): the container type the host hands in for interstitial video.
 */
package com.mitetix.admixerssp.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class InterstitialVideoAdView extends RelativeLayout {
    public InterstitialVideoAdView(final Context context) {
        super(context);
    }
}
