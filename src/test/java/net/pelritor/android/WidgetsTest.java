/*
 * Exercises small views one at a time on a plain Activity, with Robolectric's native graphics so
 * bitmaps, canvases and paths compute real results. ProgressView is checked through its rays
 * helper and the main looper clock, and AdImageView uses ShadowMovie for GIF frames. AdView's
 * measuring and centring are checked at xhdpi, PathPointProperty against a straight path, and
 * NotificationListPreference by the intent it starts.
 */
package net.pelritor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import mobi.evtalor.quickchat.R;
import mobi.evtalor.quickchat.view.NotificationListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.seldaren.android.widget.progress.ProgressView;
import server.AdServer;
import unnamed.AdImageType;
import unnamed.PathPointProperty;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * JUnit builds a fresh instance per test, so each test gets its own activity.
     */
    Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void theChatScreensProgressViewTakesItsColourAndItsRaysRunOnlyWhileShown() {
        activity.setContentView(R.layout.chat_activity);
        ProgressView view = activity.findViewById(R.id.progress_view);
        // The colour and ray count come from the chat layout's attributes on the progress view.
        assertEquals(0xFF3F51B5, view.rays.rayPaint.getColor());
        assertEquals(10, view.rays.numRays);
        // a setting made after the layout reaches the rays
        view.setRayColor(0xFFFF0000);
        view.setNumRays(12);
        assertEquals(0xFFFF0000, view.rays.rayPaint.getColor());
        assertEquals(12, view.rays.numRays);

        view.setVisibility(View.VISIBLE);
        // Drains posted work so the visibility change takes effect before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // each frame drawn posts the next step after the delay
        for (int i = 0; i < 3; i++) {
            view.getRootView().draw(canvas);
            // Advancing the clock 80 ms after each draw lets one posted step run, so three draws
            // give step 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        }
        assertEquals(3, view.rays.step);

        view.setVisibility(View.GONE);
        view.getRootView().draw(canvas);
        // A hidden view posts no further step, so 500 ms of idle time leaves the count at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, view.rays.step);
    }

    @Test
    @Config(shadows = ShadowMovie.class)
    public void adImageViewShowsAStillAndAnAnimatedImage() throws Exception {
        AdImageView view = new AdImageView(activity);
        view.setImage(AdImageType.PNG, AdServer.png());
        // The ad server's sample PNG is 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertNull(view.movie);

        // The bytes start with "GIF8", so ShadowMovie returns a movie and the view swaps its
        // bitmap for it.
        view.setImage(AdImageType.GIF, "GIF89a".getBytes(StandardCharsets.US_ASCII));
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertNotNull(view.movie);
        view.layout(0, 0, 640, 100);
        long before = System.currentTimeMillis();
        view.movieStartTime = before - 3500;
        view.draw(new Canvas());
        // The draw's own duration is the tolerance: if it took d ms, setTime received (1100 + d)
        // mod 1200, and floorMod undoes the wrap to give d.
        long drawing = System.currentTimeMillis() - before;
        // 3500 ms into a 1200 ms movie is 1100 ms, plus the time the draw took
        assertTrue(String.valueOf(ShadowMovie.time), Math.floorMod(ShadowMovie.time - 1100, 1200) <= drawing);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adViewReservesTheBannerAndCentresItsChild() {
        AdView view = new AdView(activity);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // At xhdpi one dp is 2 px, so the unmeasured view reserves 640 by 100 px, that is 320 by
        // 50 dp.
        assertEquals(640, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());

        View child = new View(activity);
        view.addView(child, new ViewGroup.LayoutParams(320, 50));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        // The child is centred even when wider than the view: left is (300 - 320) / 2 = -10 and
        // top is (100 - 50) / 2 = 25.
        assertEquals(-10, child.getLeft());
        assertEquals(25, child.getTop());
    }

    @Test
    public void pathPointPropertyPlacesThePointAlongThePath() {
        PointF[] target = new PointF[1];
        // Copies each point set into slot 0, so the test reads the last position PathPointProperty
        // produced.
        Property<PointF[], PointF> position = new Property<PointF[], PointF>(PointF.class, "position") {
            @Override
            public PointF get(PointF[] object) {
                return object[0];
            }

            @Override
            public void set(PointF[] object, PointF value) {
                object[0] = new PointF(value.x, value.y);
            }
        };
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(200, 0);
        // A quarter of the way along a 200 px horizontal line is x = 50, y = 0; the asserts allow
        // half a pixel either way.
        new PathPointProperty<>(position, path).set(target, 0.25f);
        assertEquals(50, target[0].x, 0.5);
        assertEquals(0, target[0].y, 0.5);
    }

    @Test
    public void notificationListPreferenceOpensTheChannelSettings() {
        NotificationListPreference preference = new NotificationListPreference(activity);
        preference.channelId = "messages";
        // Clicking opens the system's per-channel notification settings for this app's package and
        // the stored channel id.
        preference.onClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals("messages", intent.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }
}
