/* Stand-in for the Teads SDK's AdOpportunityTrackerView (an ad service, not served by any registry): a plain View. */
package tv.teads.sdk;

import android.content.Context;
import android.view.View;

public class AdOpportunityTrackerView extends View {
    public AdOpportunityTrackerView(final Context context) {
        super(context);
    }
}
