/* Stand-in for the Teads SDK's InReadAdViewListener (an ad service, not served by any registry). */
package tv.teads.sdk;

import tv.teads.sdk.renderer.InReadAdView;

public interface InReadAdViewListener {
    void onAdReceived(InReadAdView inReadAdView, AdRatio adRatio);
    void onAdRatioUpdate(AdRatio adRatio);
    void adOpportunityTrackerView(AdOpportunityTrackerView adOpportunityTrackerView);
    void onAdImpression();
    void onAdClicked();
    void onAdError(int errorCode, String errorMessage);
    void onAdClosed();
    void onAdExpandedToFullscreen();
    void onAdCollapsedFromFullscreen();
    void onFailToReceiveAd(String errorMessage);
}
