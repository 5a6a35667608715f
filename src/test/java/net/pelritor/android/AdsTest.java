/*
 * Checks how ChatActivity fills its ad container from a local AdServer. The mediator's answer
 * picks a reel AdView, a plain banner or nothing, and the reel view fetches images on its own
 * executor and schedules its next request. The activity lifecycle drives it: resume asks again and
 * replaces the view, pause cancels the scheduled request, and destroy removes the view without
 * waiting for a blocked request. A ChatServer also runs on the app's port, and tearDown closes
 * peers and both servers, then settles the client threads.
 */
package net.pelritor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.R;
import server.AdServer;
import unnamed.Peer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    ChatServer chat = new ChatServer();
    AdServer ads;

    @Before
    public void setUp() throws Exception {
        chat.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.port));
        // The ad server listens on a fixed port, 8022; the last test closes it and restarts it on
        // the same port.
        ads = AdServer.start(8022);
    }

    @After
    public void tearDown() throws Exception {
        Peer.closeAll();
        chat.stop();
        ads.close();
        Peer.settle();
    }

    @Test
    public void theMediatorsReelAdShowsTheAdServersImageUntilPauseAndDestroy() {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity activity = controller.get();
        // The reel view and its image arrive asynchronously, so the test polls for both the view
        // and an AdImageView as its first child.
        Peer.await(() -> activity.reelAdView != null && activity.reelAdView.getChildAt(0) instanceof AdImageView);
        AdView view = activity.reelAdView;
        assertSame(view, activity.adContainer.getChildAt(0));
        // One mediator query and one ad request show the first resume made exactly one round trip.
        assertEquals(List.of("quickchat"), ads.mediator.queries);
        assertEquals(List.of("reel-banner"), ads.requests);
        AdImageView image = (AdImageView) view.getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // A PNG answer gives a still bitmap, so no movie is set.
        assertNull(image.movie);
        // the next ad is asked for after the interval
        assertTrue(view.scheduledTask.getDelay(TimeUnit.SECONDS) >= 14);

        controller.pause();
        // Pausing cancels the pending refresh and clears the field, and the server then sees every
        // connection closed.
        assertNull(view.scheduledTask);
        Peer.await(() -> ads.openConnections.get() == 0);

        // each resume asks again and replaces the ad
        ExecutorService first = view.executor;
        controller.resume();
        Peer.await(() -> activity.reelAdView != view && activity.reelAdView.getChildAt(0) instanceof AdImageView);
        Peer.await(first::isTerminated);
        // The old view is removed rather than kept beside the new one.
        assertEquals(1, activity.adContainer.getChildCount());

        // a request that is slow to end does not hold up the main thread
        ExecutorService second = activity.reelAdView.executor;
        CountDownLatch slow = new CountDownLatch(1);
        // Occupies the second executor with a task that blocks until the latch is released.
        second.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
        });
        long start = System.nanoTime();
        controller.pause().stop().destroy();
        // Destroy must return well under 5 s even though the executor is busy, so teardown does
        // not wait for that task.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        // Releasing the latch lets the blocked task end so the executor can be seen to terminate.
        slow.countDown();
        Peer.await(second::isTerminated);
        assertNull(activity.reelAdView);
        assertEquals(0, activity.adContainer.getChildCount());
    }

    @Test
    public void theMediatorsOtherAnswersShowTheBannerOrNothing() {
        // A network name other than the reel answer makes the activity show the plain banner view
        // and no reel view.
        ads.mediator.network = "yandex";
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity activity = controller.get();
        Peer.await(() -> activity.bannerAdView != null);
        View banner = activity.bannerAdView;
        assertSame(banner, activity.adContainer.getChildAt(0));
        assertNull(activity.reelAdView);

        // With "none", the next resume removes the banner, hides it and leaves the container
        // empty.
        ads.mediator.network = "none";
        controller.pause().resume();
        Peer.await(() -> activity.bannerAdView == null);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, activity.adContainer.getChildCount());
        assertNull(activity.reelAdView);
    }

    /** The app built with an empty mediator id. */
    @Implements(Resources.class)
    public static class EmptyMediatorId extends ShadowResources {
        @RealObject
        Resources resources;

        @Implementation
        protected String getString(int id) {
            // Every other id reads the real text, so only the mediator id changes.
            return id == R.string.pelritor_mediator_id ? "" : resources.getText(id).toString();
        }
    }

    @Test
    @Config(shadows = EmptyMediatorId.class)
    public void anEmptyMediatorIdStopsTheResume() {
        // Stops before resume so create and start succeed and only resume is expected to throw.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).create().start();
        Exception e = assertThrows(IllegalArgumentException.class, controller::resume);
        assertEquals("UID isn't specified", e.getMessage());
    }

    @Test
    public void anUnreachableAdServerIsRetriedAndTheAdRefreshesInPlace() throws Exception {
        // Closed first so the view's first attempts find no server.
        ads.close();
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdView view = new AdView(activity);
        activity.setContentView(view);
        view.setUid("U");
        view.setInterval(1);
        // With an interval of 1 s the view keeps retrying on its own after each failure.
        view.scheduleRequest();
        // A closed socket on the connector shows an attempt was made and failed, while no child
        // was added.
        Peer.await(() -> view.connector.socket != null && view.connector.socket.isClosed());
        assertEquals(0, view.getChildCount());

        ads = AdServer.start(8022);
        Peer.await(() -> view.getChildAt(0) instanceof AdImageView);
        Drawable first = ((AdImageView) view.getChildAt(0)).getDrawable();
        // A new drawable on the same child shows the interval refresh reuses the image view rather
        // than adding another.
        Peer.await(() -> ((AdImageView) view.getChildAt(0)).getDrawable() != first);
        assertEquals(1, view.getChildCount());
        // Both requests carry the uid set on the view; the failed attempts before the restart
        // never reached the server.
        assertEquals(List.of("U", "U"), ads.requests);
        // Nothing else stops this view's one-second refreshes, so its executor is shut down by
        // hand.
        view.executor.shutdownNow();
    }
}
