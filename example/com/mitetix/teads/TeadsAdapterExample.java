/*
 * Example host: does the mediation layer's part under Robolectric and prints what the adapter
 * fires and returns. It asserts nothing. Run it with
 * mvn -q test -Dtest=TeadsAdapterExample -Dplacement_id=<value>
 */
package com.mitetix.teads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.mitetix.admixerssp.domain.model.AdNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android framework, so the activity, views and main looper below run on
 * the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TeadsAdapterExample {
    @Test
    public void run() {
        // setup() takes the activity to resumed, so it is neither finishing nor destroyed when
        // show checks it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);

        TeadsAdapter adapter = new TeadsAdapter();
        adapter.setListener((event, code, message) ->
                System.out.println("event " + event + " code=" + code + " message=" + message));
        // The placement id comes from the placement_id system property; without the -D flag the
        // value is null, and adInfo is passed as null.
        adapter.initAdapter(activity, new ArrayList<>(Collections.singletonList(
                new AdNetworkInfo("placement_id", System.getProperty("placement_id")))), null);

        System.out.println("loadVideoAd returned " + adapter.loadVideoAd(activity, container));
        // Runs the tasks queued on the main looper, where the SDK's answer to the request arrives;
        // without this the container would print empty.
        shadowOf(Looper.getMainLooper()).idle();
        printContainer("after load", container);
        System.out.println("show returned " + adapter.show(activity));
        adapter.closeAdapter();
        printContainer("after closeAdapter", container);
    }

    /**
     * Prints each child's simple class name in index order on one line.
     */
    private static void printContainer(final String when, final RelativeLayout container) {
        System.out.print("container " + when + ":");
        for (int i = 0; i < container.getChildCount(); i++) {
            System.out.print(" " + container.getChildAt(i).getClass().getSimpleName());
        }
        System.out.println();
    }
}
