/*
 * Stand-in for the Teads SDK's in-read placement (an ad service, not served by any registry):
 * requestAd answers later on the main looper, as the SDK answers from the network, with a new ad
 * view made on the placement's context and then a tracker view.
 */
package tv.teads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.teads.sdk.renderer.InReadAdView;

public class InReadAdPlacement {
    private final Context context;

    public InReadAdPlacement(final Context context) {
        this.context = context;
    }

    public void requestAd(final AdRequestSettings settings, final InReadAdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdReceived(new InReadAdView(context, listener), new AdRatio());
            listener.adOpportunityTrackerView(new AdOpportunityTrackerView(context));
        });
    }
}
