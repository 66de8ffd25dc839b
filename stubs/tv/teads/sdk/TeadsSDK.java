/* Stand-in for the Teads SDK's entry point (an ad service, not served by any registry). */
package tv.teads.sdk;

import android.content.Context;

public final class TeadsSDK {
    public static final TeadsSDK INSTANCE = new TeadsSDK();

    private TeadsSDK() {}

    public InReadAdPlacement createInReadPlacement(final Context context, final int placementId, final AdPlacementSettings settings) {
        return new InReadAdPlacement(context);
    }
}
