/*
 * Bridges the Teads in-read SDK into the AdMixer mediation layer as a video ad adapter.
 * initAdapter keeps a weak Activity reference and the placement_id key. loadVideoAd then checks
 * format, id and context, creates a placement, arms a timeout and requests an ad. Its listener
 * places the returned view in the caller's RelativeLayout and forwards SDK events to the base
 * class callbacks. show only raises the already attached container and clears hasAd, and
 * closeAdapter cancels the timeout and detaches everything.
 */
package com.mitetix.teads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitetix.admixerssp.ads.AdInfo;
import com.mitetix.admixerssp.ads.InterstitialVideoAdView;
import com.mitetix.admixerssp.common.AdMixerLog;
import com.mitetix.admixerssp.domain.model.AdNetworkInfo;
import com.mitetix.admixerssp.mediation.BaseAdAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.AdPlacementSettings;
import tv.teads.sdk.AdRatio;
import tv.teads.sdk.AdRequestSettings;
import tv.teads.sdk.InReadAdPlacement;
import tv.teads.sdk.InReadAdViewListener;
import tv.teads.sdk.TeadsSDK;
import tv.teads.sdk.renderer.InReadAdView;

@Keep
public class TeadsAdapter extends BaseAdAdapter {
    private static final String TAG = "TeadsAdapter";

    /**
     * Raw key value that loadVideoAd trims and must parse as an int, so " 12345 " becomes 12345
     * while "abc" fails the load with a not-a-number message.
     */
    @Nullable
    private String placementId;

    /**
     * Set only in onAdReceived and cleared by cleanupExistingAd, so getView returns null until an
     * ad has arrived.
     */
    @Nullable
    private InReadAdView adView;
    @Nullable
    private InReadAdPlacement adPlacement;
    /**
     * Caller's container, assigned in loadVideoAd only after every check passes; addAdViewToParent
     * empties it before inserting the ad view.
     */
    @Nullable
    private RelativeLayout parentAdView;
    /**
     * Fallback Activity for loads whose context is not an Activity; held weakly so the adapter
     * never keeps an Activity alive, and null if initAdapter got a non-Activity context.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Bound to the main looper, so the timeout runnable always runs on the UI thread whichever
     * thread scheduled it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only between scheduleLoadTimeout and cancelLoadTimeout, which makes repeated cancel
     * calls harmless.
     */
    @Nullable
    private Runnable loadTimeoutRunnable;

    private static final long LOAD_TIMEOUT_MS = 7000L;

    /**
     * Detaches the current ad view from whatever parent holds it, forgets the placement and resets
     * hasAd so show refuses until a new ad is received; runs at the start of every load and on
     * close.
     */
    private void cleanupExistingAd() {
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
        }
        adPlacement = null;
        this.hasAd = false;
    }

    /**
     * Replaces the container's contents with the ad view at full size and shows the container
     * above its siblings. The posted task re-checks adView because cleanup may have nulled it
     * before the task runs.
     */
    private void addAdViewToParent() {
        if (adView != null && parentAdView != null) {
            parentAdView.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            parentAdView.addView(adView, params);
            parentAdView.setVisibility(View.VISIBLE);
            parentAdView.bringToFront();

            adView.post(() -> {
                if (adView != null) {
                    adView.requestLayout();
                    adView.invalidate();
                    if (adView.getParent() != null) adView.getParent().requestLayout();
                }
            });
            AdMixerLog.d(TAG, "InReadAdView added to parent (Force MATCH_PARENT). Visibility: " + adView.getVisibility());
        } else {
            AdMixerLog.w(TAG, "addAdViewToParent failed: adView or parentAdView is null.");
        }
    }

    /**
     * Replaces any pending timeout with a new one; if no success or error callback cancels it
     * within LOAD_TIMEOUT_MS, a failure naming adType is fired, e.g. "Teads video load timeout",
     * and the placement is dropped so a late answer to that request is ignored.
     */
    private void scheduleLoadTimeout(@NonNull final String adType) {
        cancelLoadTimeout();
        loadTimeoutRunnable = () -> {
            AdMixerLog.w(TAG, "Teads " + adType + " load timed out after " + LOAD_TIMEOUT_MS + " ms");
            adPlacement = null;
            fireOnAdReceiveAdFailed(-2147483637, "Teads " + adType + " load timeout");
        };
        mainHandler.postDelayed(loadTimeoutRunnable, LOAD_TIMEOUT_MS);
    }

    private void cancelLoadTimeout() {
        if (loadTimeoutRunnable != null) {
            mainHandler.removeCallbacks(loadTimeoutRunnable);
            loadTimeoutRunnable = null;
        }
    }

    /**
     * Maps the code from onAdError to a mediation failure code; codes 1, 2 and 3 each have their
     * own value, and any other code, including 0 or a negative one, takes the default.
     */
    private int mapErrorCode(final int teadsErrorCode) {
        switch (teadsErrorCode) {
            case 1: return -2147483640;
            case 2: return -2147483637;
            case 3: return -2147483638;
            default: return -2147483642;
        }
    }

    @Override
    @NonNull
    public String getAdapterName() {
        return "Teads";
    }

    @Override
    @NonNull
    public String getAdapterVersion() {
        return BuildConfig.ADAPTER_VERSION;
    }

    @NonNull
    @Override
    public List<String> getRequiredKeys() {
        // The only key this adapter needs; initAdapter reads it through getParsedKey.
        return Collections.singletonList("placement_id");
    }

    @Override
    public void initAdapter(@NonNull final Context context, @Nullable final ArrayList<AdNetworkInfo> channelInfoArrayList, @Nullable final AdInfo adInfo) {
        super.initAdapter(context, channelInfoArrayList, adInfo);

        // An Activity reference is stored only when the given context is an Activity.
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<>((Activity) context);
        }

        // May be null when the key is absent, which loadVideoAd reports as an empty placement_id.
        this.placementId = getParsedKey("placement_id");
        AdMixerLog.d(TAG, "[PARSE] Teads placement_id=%s", this.placementId);
    }

    @Override
    public void closeAdapter() {
        super.closeAdapter();
        // Cancelled first, because the pending runnable holds this adapter and would otherwise
        // report a failure after close.
        cancelLoadTimeout();
        cleanupExistingAd();
        parentAdView = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    @Override
    public boolean loadVideoAd(@NonNull final Context context, @NonNull final RelativeLayout relativeLayout) {
        // Runs before any check, so even a rejected request leaves no ad from a previous load
        // attached.
        cleanupExistingAd();

        // Interstitial requests are refused whether flagged by isInterstitial or implied by the
        // container's type; every false return fires a failure first.
        if (this.isInterstitial == 1 || relativeLayout instanceof InterstitialVideoAdView) {
            AdMixerLog.w(TAG, "[POLICY] Teads only supports In-stream/Out-stream formats. Blocking interstitial request.");
            fireOnAdReceiveAdFailed(-2147483642, "Teads does not support interstitial video format.");
            return false;
        }

        if (this.placementId == null || this.placementId.trim().isEmpty()) {
            fireOnAdReceiveAdFailed(-2147483638, "Teads placement_id is empty");
            return false;
        }

        // The context passed in takes priority; otherwise the Activity kept by initAdapter is
        // used, which may already be collected and then fails the check below.
        Context actContext = null;
        if (context instanceof Activity) {
            actContext = context;
        } else if (this.activityRef != null) {
            actContext = this.activityRef.get();
        }

        if (!(actContext instanceof Activity)) {
            fireOnAdReceiveAdFailed(-2147483642, "Teads requires Activity context");
            return false;
        }

        int pId;
        try {
            pId = Integer.parseInt(this.placementId.trim());
        } catch (NumberFormatException e) {
            fireOnAdReceiveAdFailed(-2147483638, "Teads placement_id not a number: " + this.placementId);
            return false;
        }

        this.parentAdView = relativeLayout;
        this.adformat = "video";

        final String videoType = (this.adInfo != null) ? this.adInfo.getVideoType() : "";
        // The listener holds the adapter weakly, and each callback re-reads it and drops the event
        // if the adapter has been collected; a load result is also dropped once the placement is no
        // longer the current one (timed out, closed or replaced by a newer load).
        final WeakReference<TeadsAdapter> adapterRef = new WeakReference<>(this);

        AdMixerLog.d(TAG, "[ACTION] Creating Teads InRead Placement (Type=" + videoType + ")");

        adPlacement = TeadsSDK.INSTANCE.createInReadPlacement(actContext, pId, new AdPlacementSettings());

        // The timeout is armed before requestAd, so a callback that fires during requestAd still
        // finds the runnable and cancels it.
        scheduleLoadTimeout("video");

        final InReadAdPlacement placement = adPlacement;
        adPlacement.requestAd(new AdRequestSettings(), new InReadAdViewListener() {
            @Override
            public void onAdReceived(@NonNull final InReadAdView inReadAdView, @NonNull final AdRatio adRatio) {
                AdMixerLog.d(TAG, "onAdReceived");
                final TeadsAdapter adapter = adapterRef.get();
                if (adapter == null || adapter.adPlacement != placement) return;
                // Cancelling before reporting keeps the timeout from firing a failure after a
                // successful load.
                adapter.cancelLoadTimeout();
                adapter.adView = inReadAdView;
                adapter.hasAd = true;
                adapter.addAdViewToParent();
                adapter.fireOnAdReceived();
            }

            @Override public void onAdRatioUpdate(@NonNull AdRatio adRatio) {}
            @Override
            public void adOpportunityTrackerView(@NonNull AdOpportunityTrackerView adOpportunityTrackerView) {
                TeadsAdapter adapter = adapterRef.get();
                if (adapter != null && adapter.parentAdView != null) {
                    // The tracker view goes into the same container that holds the ad.
                    adapter.parentAdView.addView(adOpportunityTrackerView);
                }
            }
            // The impression is forwarded as the interstitial-shown event, and onAdClosed below as
            // interstitial-closed.
            @Override public void onAdImpression() {
                AdMixerLog.d(TAG, "onAdImpression");
                final TeadsAdapter adapter = adapterRef.get();
                if (adapter != null) adapter.fireOnInterstitialAdShown();
            }
            @Override public void onAdClicked() {
                AdMixerLog.d(TAG, "onAdClicked");
                final TeadsAdapter adapter = adapterRef.get();
                if (adapter != null) adapter.fireOnAdClick();
            }
            @Override public void onAdError(final int teadsErrorCode, @NonNull final String errorMessage) {
                AdMixerLog.e(TAG, "onAdError [%d]: %s", teadsErrorCode, errorMessage);
                final TeadsAdapter adapter = adapterRef.get();
                if (adapter != null && adapter.adPlacement == placement) {
                    adapter.cancelLoadTimeout();
                    adapter.fireOnAdReceiveAdFailed(adapter.mapErrorCode(teadsErrorCode), errorMessage);
                }
            }
            @Override public void onAdClosed() {
                AdMixerLog.d(TAG, "onAdClosed");
                final TeadsAdapter adapter = adapterRef.get();
                if (adapter != null) adapter.fireOnInterstitialAdClosed();
            }
            @Override public void onAdExpandedToFullscreen() {}
            @Override public void onAdCollapsedFromFullscreen() {}
            @Override public void onFailToReceiveAd(@NonNull final String errorMessage) {
                AdMixerLog.e(TAG, "onFailToReceiveAd: %s", errorMessage);
                final TeadsAdapter adapter = adapterRef.get();
                if (adapter != null && adapter.adPlacement == placement) {
                    adapter.cancelLoadTimeout();
                    // A failure without a Teads code uses the same value that mapErrorCode returns
                    // for code 1.
                    adapter.fireOnAdReceiveAdFailed(-2147483640, errorMessage);
                }
            }
        });

        // True means only that the request was issued; the result arrives later through the
        // listener or the timeout.
        return true;
    }

    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override @Nullable public View getView() { return adView; }
    @Override @Nullable public JSONObject getAdData() { return null; }

    @Override
    public boolean show(@NonNull final Activity activity) {
        // The view was already added to the container in onAdReceived, so show only raises the
        // container and lays it out again.
        if (!this.hasAd || this.adView == null) {
            AdMixerLog.w(TAG, "show() failed: No ad ready or already shown.");
            return false;
        }
        if (isActivityInvalid(activity)) return false;

        super.show(activity);
        if (parentAdView != null) {
            parentAdView.bringToFront();
            parentAdView.requestLayout();
        }
        // Clearing hasAd makes a second call return false until the next load succeeds.
        this.hasAd = false;
        return true;
    }
}
