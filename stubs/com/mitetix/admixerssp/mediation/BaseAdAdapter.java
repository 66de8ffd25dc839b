/*
 * Stand-in for the AdMixer mediation layer's BaseAdAdapter (the host, not served by any registry):
 * the fields and methods an adapter uses, and one listener that the host sets to hear each event
 * the adapter fires, with its code and message where there are any.
 */
package com.mitetix.admixerssp.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitetix.admixerssp.ads.AdInfo;
import com.mitetix.admixerssp.domain.model.AdNetworkInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdAdapter {
    public interface Listener {
        void onEvent(String event, int code, String message);
    }

    /** Set by the host: 1 when the request is for an interstitial. */
    public int isInterstitial;
    protected boolean hasAd;
    protected String adformat;
    protected AdInfo adInfo;
    protected ArrayList<AdNetworkInfo> networkInfos;
    private Listener listener;

    public abstract String getAdapterName();
    public abstract String getAdapterVersion();
    public abstract List<String> getRequiredKeys();
    public abstract boolean loadVideoAd(Context context, RelativeLayout relativeLayout);
    public abstract void onResume();
    public abstract void onPause();
    public abstract View getView();
    public abstract JSONObject getAdData();

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void initAdapter(final Context context, final ArrayList<AdNetworkInfo> networkInfos, final AdInfo adInfo) {
        this.networkInfos = networkInfos;
        this.adInfo = adInfo;
    }

    public void closeAdapter() {}

    public boolean show(final Activity activity) {
        return !isActivityInvalid(activity);
    }

    /** The value of the network info whose key is name, else null. */
    protected String getParsedKey(final String name) {
        if (networkInfos != null) {
            for (AdNetworkInfo info : networkInfos) {
                if (name.equals(info.getKey())) return info.getValue();
            }
        }
        return null;
    }

    protected boolean isActivityInvalid(final Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    protected void fireOnAdReceived() { fire("onAdReceived", 0, null); }
    protected void fireOnAdReceiveAdFailed(final int code, final String message) { fire("onAdReceiveAdFailed", code, message); }
    protected void fireOnInterstitialAdShown() { fire("onInterstitialAdShown", 0, null); }
    protected void fireOnAdClick() { fire("onAdClick", 0, null); }
    protected void fireOnInterstitialAdClosed() { fire("onInterstitialAdClosed", 0, null); }

    private void fire(final String event, final int code, final String message) {
        if (listener != null) listener.onEvent(event, code, message);
    }
}
