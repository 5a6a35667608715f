package net.pelritor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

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
@Config(application = Application.class)
public class WidgetsTest {

    @Test
    public void progressViewTakesItsAttributesAndItsRaysRunOnlyWhileShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ProgressView view = new ProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rayColor, "#ff0000").addAttribute(R.attr.numRays, "12")
                .addAttribute(R.attr.delay, "50").build());
        assertEquals(Color.RED, view.rays.rayPaint.getColor());
        assertEquals(12, view.rays.numRays);
        assertEquals(50, view.rays.delay);

        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // each frame drawn posts the next step
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            view.getRootView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(3, view.rays.step);

        view.setVisibility(View.GONE);
        view.getRootView().draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, view.rays.step);
    }

    @Test
    @Config(shadows = ShadowMovie.class)
    public void adImageViewShowsAStillAndAnAnimatedImage() throws Exception {
        AdImageView view = new AdImageView(Robolectric.setupActivity(Activity.class));
        view.setImage(AdImageType.PNG, AdServer.png());
        assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertNull(view.movie);

        view.setImage(AdImageType.GIF, AdServer.gif());
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertNotNull(view.movie);
        view.layout(0, 0, 640, 100);
        view.movieStartTime = System.currentTimeMillis() - 3500;
        view.draw(new Canvas());
        assertTrue(String.valueOf(ShadowMovie.time), ShadowMovie.time >= 1100 && ShadowMovie.time < 1200);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adViewReservesTheBannerAndCentresItsChild() {
        AdView view = new AdView(Robolectric.setupActivity(Activity.class));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(640, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());

        View child = new View(view.getContext());
        view.addView(child, new ViewGroup.LayoutParams(320, 50));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        assertEquals(-10, child.getLeft());
        assertEquals(25, child.getTop());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pathPointPropertyPlacesThePointAlongThePath() {
        PointF[] target = new PointF[1];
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
        new PathPointProperty<>(position, path).set(target, 0.25f);
        assertEquals(50, target[0].x, 0.5);
        assertEquals(0, target[0].y, 0.5);
    }

    @Test
    public void notificationListPreferenceOpensTheChannelSettings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NotificationListPreference preference = new NotificationListPreference(activity);
        preference.channelId = "messages";
        preference.onClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals("messages", intent.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }
}
