/*
 * Checks TeadsAdapter's host-facing behaviour under Robolectric by recording every event it fires
 * as a string and comparing the whole list, so both the order of events and any missing or extra
 * event count. Each test inits with a placement_id, loads into a RelativeLayout set as the
 * activity's content, then idles the main looper so queued SDK answers, impressions and load
 * timeouts run. Where the SDK must stay silent or answer on cue, mockConstruction swaps each
 * InReadAdPlacement for a mock and the test calls the captured listener itself.
 */
package com.mitetix.teads;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitetix.admixerssp.ads.InterstitialVideoAdView;
import com.mitetix.admixerssp.domain.model.AdNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.AdRatio;
import tv.teads.sdk.InReadAdPlacement;
import tv.teads.sdk.InReadAdViewListener;
import tv.teads.sdk.renderer.InReadAdView;

@RunWith(RobolectricTestRunner.class)
public class TeadsAdapterTest {
    /**
     * Prefix of every failure entry: the event name and the space the recording listener puts
     * before the code.
     */
    private static final String FAILED = "onAdReceiveAdFailed ";

    /**
     * One log shared by every adapter newAdapter makes; each entry is event, code and message
     * joined by spaces, so a null message reads null.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private RelativeLayout container;
    private TeadsAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        adapter = newAdapter();
    }

    private TeadsAdapter newAdapter() {
        TeadsAdapter made = new TeadsAdapter();
        made.setListener((event, code, message) -> events.add(event + " " + code + " " + message));
        return made;
    }

    /** Inits the adapter as the host does; a null placementId leaves the key out. */
    private void init(final Context context, final String placementId) {
        ArrayList<AdNetworkInfo> infos = new ArrayList<>();
        if (placementId != null) infos.add(new AdNetworkInfo("placement_id", placementId));
        adapter.initAdapter(context, infos, null);
    }

    private static void idleFor(final long millis) {
        // Moves the main looper's clock on by millis and runs each task due by then, including
        // ones posted while it runs; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Loads into the container and returns the listener the adapter handed to the new placement. */
    private InReadAdViewListener listenerOfNewLoad(final MockedConstruction<InReadAdPlacement> placements) {
        assertTrue(adapter.loadVideoAd(activity, container));
        ArgumentCaptor<InReadAdViewListener> listener = ArgumentCaptor.forClass(InReadAdViewListener.class);
        List<InReadAdPlacement> made = placements.constructed();
        // Each load builds a new placement, so the newest mock belongs to this load; verify also
        // fails unless requestAd was called on it exactly once.
        verify(made.get(made.size() - 1)).requestAd(any(), listener.capture());
        return listener.getValue();
    }

    @Test
    public void loadPlacesTheAdInTheContainerAndShowsItOnce() {
        // Spaces around the id must not stop the load.
        init(activity, " 12345 ");
        assertTrue(adapter.loadVideoAd(activity, container));
        // The placement answers through the main looper, so the container stays empty until this
        // runs.
        idleFor(0);

        assertEquals("onAdReceived 0 null", events.get(0));
        View ad = adapter.getView();
        assertSame(container, ad.getParent());
        assertEquals(MATCH_PARENT, ad.getLayoutParams().width);
        assertEquals(MATCH_PARENT, ad.getLayoutParams().height);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Child 0 is the ad view added on onAdReceived; child 1 is the tracker view the placement
        // delivers right after.
        assertTrue(container.getChildAt(1) instanceof AdOpportunityTrackerView);
        assertTrue(adapter.show(activity));
        // Only the first show after a load returns true.
        assertFalse(adapter.show(activity));
    }

    @Test
    public void loadRefusesInterstitialsAndBadPlacementIds() {
        init(activity, "12345");
        // isInterstitial is a public host field, so the test sets it directly; the flag and an
        // InterstitialVideoAdView container are refused with the same message.
        adapter.isInterstitial = 1;
        assertFalse(adapter.loadVideoAd(activity, container));
        adapter.isInterstitial = 0;
        assertFalse(adapter.loadVideoAd(activity, new InterstitialVideoAdView(activity)));
        // A blank id and a missing key both report empty; a non-numeric id is named in its
        // message.
        for (String placementId : new String[] {" ", null, "abc"}) {
            init(activity, placementId);
            assertFalse(adapter.loadVideoAd(activity, container));
        }

        String interstitial = FAILED + "-2147483642 Teads does not support interstitial video format.";
        String empty = FAILED + "-2147483638 Teads placement_id is empty";
        assertEquals(Arrays.asList(interstitial, interstitial, empty, empty,
                FAILED + "-2147483638 Teads placement_id not a number: abc"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void loadTakesTheActivityFromTheCallOrElseFromInit() {
        Context application = activity.getApplicationContext();
        init(application, "12345");
        // With an application context in both init and load, there is no activity to build the ad
        // on.
        assertFalse(adapter.loadVideoAd(application, container));
        assertEquals(Collections.singletonList(FAILED + "-2147483642 Teads requires Activity context"), events);

        adapter = newAdapter();
        init(activity, "12345");
        // The load's context is not an activity, so the activity given to init is used, as the ad
        // view's context shows.
        assertTrue(adapter.loadVideoAd(application, container));
        idleFor(0);
        assertSame(activity, adapter.getView().getContext());
    }

    @Test
    public void sdkFailuresAndSilenceReachTheHostWithMappedCodes() {
        init(activity, "12345");
        try (MockedConstruction<InReadAdPlacement> placements = mockConstruction(InReadAdPlacement.class)) {
            // Codes 1, 2, 3 and 0 each map to a different host code; the expected list below fixes
            // the mapping.
            for (int code : new int[] {1, 2, 3, 0}) {
                listenerOfNewLoad(placements).onAdError(code, "error " + code);
            }
            listenerOfNewLoad(placements).onFailToReceiveAd("no fill");
            // No answer arrives for this load, so the 7 s idle fires the timeout; the onAdReceived
            // that comes after it must add no event.
            InReadAdViewListener late = listenerOfNewLoad(placements);
            idleFor(7000);
            late.onAdReceived(new InReadAdView(activity, late), new AdRatio());
            // A newer load makes late stale, so its error is dropped and only the newer load's
            // timeout is reported.
            listenerOfNewLoad(placements);
            late.onAdError(2, "stale");
            idleFor(7000);

            // An answered load reports received and, once attached, the impression as
            // onInterstitialAdShown, and its timeout never fires.
            InReadAdViewListener answered = listenerOfNewLoad(placements);
            answered.onAdReceived(new InReadAdView(activity, answered), new AdRatio());
            idleFor(7000);
        }

        assertEquals(Arrays.asList(FAILED + "-2147483640 error 1", FAILED + "-2147483637 error 2",
                FAILED + "-2147483638 error 3", FAILED + "-2147483642 error 0", FAILED + "-2147483640 no fill",
                FAILED + "-2147483637 Teads video load timeout", FAILED + "-2147483637 Teads video load timeout",
                "onAdReceived 0 null", "onInterstitialAdShown 0 null"),
                events);
    }

    @Test
    public void adEventsReachTheHostAndCloseDetachesTheAd() {
        init(activity, "12345");
        assertTrue(adapter.loadVideoAd(activity, container));
        idleFor(0);
        View ad = adapter.getView();
        ad.performClick();
        activity.finish();
        // A finishing activity makes show return false even with a loaded ad.
        assertFalse(adapter.show(activity));
        // Removing the ad view from its window reports onAdClosed, which the host hears as
        // onInterstitialAdClosed.
        adapter.closeAdapter();

        assertEquals(Arrays.asList("onAdReceived 0 null", "onInterstitialAdShown 0 null", "onAdClick 0 null",
                "onInterstitialAdClosed 0 null"), events);
        assertNull(ad.getParent());
        assertNull(adapter.getView());
    }

    @Test
    public void closeLeavesNoTimeoutFailureBehind() {
        init(activity, "12345");
        try (MockedConstruction<InReadAdPlacement> placements = mockConstruction(InReadAdPlacement.class)) {
            // The mocked placement never answers, so only the load's timeout could fire during the
            // idle below.
            listenerOfNewLoad(placements);
            adapter.closeAdapter();
            idleFor(7000);
        }
        // An empty log shows closeAdapter stopped the pending timeout.
        assertEquals(Collections.emptyList(), events);
    }
}
