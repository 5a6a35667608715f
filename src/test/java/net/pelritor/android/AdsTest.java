package net.pelritor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import net.pelritor.android.connector.pack.GetMediatorPack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AdServer;
import unnamed.ConnectionFactory;
import unnamed.Connector;
import unnamed.HostAddress;
import unnamed.MediatorConnectListener;
import unnamed.MediatorRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {

    AdServer server;
    AdView view;

    @After
    public void tearDown() throws Exception {
        if (view != null && view.executor != null) {
            view.executor.shutdownNow();
        }
        if (server != null) {
            server.close();
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The mediator query as ChatActivity.onResume makes it; returns the client. */
    static Connector queryMediator(Activity activity, AtomicReference<GetMediatorPack> answer) {
        MediatorRequest request = new MediatorRequest(activity);
        request.mediatorId = "chat";
        request.client = new Connector(request.options, new Connector.Reader(),
                new Connector.Writer(new HostAddress("mediator.example", 8022), new Connector.StartTask(), new Connector.SendTask()));
        ((Connector.Writer) request.client.transport).handlers.register(GetMediatorPack.class, pack -> answer.set((GetMediatorPack) pack));
        request.client.connectListener = new MediatorConnectListener(request, request.client);
        request.client.connect();
        return request.client;
    }

    AdView showAd(Activity activity, String uid) {
        view = new AdView(activity);
        view.setUid(uid);
        view.setInterval(1);
        activity.setContentView(view);
        view.scheduleRequest();
        return view;
    }

    @Test
    public void mediatorPicksTheReelAdWhichShowsTheServersImageAndRefreshes() throws Exception {
        server = AdServer.start(8022);
        server.mediator.uid = "U";
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicReference<GetMediatorPack> answer = new AtomicReference<>();
        Connector mediator = queryMediator(activity, answer);
        await(() -> answer.get() != null);
        assertEquals("reel", answer.get().network);
        assertEquals("chat", server.mediator.queries.get(0));

        showAd(activity, answer.get().uid);
        await(() -> view.getChildAt(0) instanceof AdImageView);
        AdImageView image = (AdImageView) view.getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertNull(image.movie);
        assertEquals("U", server.requests.get(0));
        // refreshed after the interval, in the same image view
        await(() -> server.requests.size() >= 2);
        await(() -> view.scheduledTask != null && server.requests.size() == 2);
        assertEquals(1, view.getChildCount());

        // onPause's stop: the socket closes and no more requests come
        view.scheduledTask.cancel(true);
        view.scheduledTask = null;
        view.connector.disconnect();
        mediator.disconnect();
        await(() -> server.openConnections.get() == 0);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requests.size());
    }

    @Test
    @Config(shadows = ShadowMovie.class)
    public void unreachableServersShowNothingAndTheAdIsRetried() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicReference<GetMediatorPack> answer = new AtomicReference<>();
        Connector mediator = queryMediator(activity, answer);
        showAd(activity, "U");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mediator.isConnected());
        assertNull(answer.get());
        assertEquals(0, view.getChildCount());

        server = AdServer.start(8022);
        server.animated = true;
        await(() -> view.getChildAt(0) instanceof AdImageView);
        assertNotNull(((AdImageView) view.getChildAt(0)).movie);
    }
}
