/*
 * Stand-in for the Teads SDK's rendered in-read ad (an ad service, not served by any registry): a
 * click reports onAdClicked, being attached to a window reports onAdImpression after the current
 * message, and being detached reports onAdClosed.
 */
package tv.teads.sdk.renderer;

import android.content.Context;
import android.widget.FrameLayout;

import tv.teads.sdk.InReadAdViewListener;

public class InReadAdView extends FrameLayout {
    private final InReadAdViewListener listener;

    public InReadAdView(final Context context, final InReadAdViewListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> listener.onAdClicked());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(listener::onAdImpression);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener.onAdClosed();
    }
}
