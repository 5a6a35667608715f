// The phone's part for the start: brings up the chat server stand-in and launches the app under
// Robolectric as a device would (Application, then the launcher activity), then prints what the
// screen shows and saves a screenshot. Not a test.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.ChatApplication;
import mobi.evtalor.quickchat.MainActivity;
import mobi.evtalor.quickchat.R;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatServer server = new ChatServer();
        server.start(app.getResources().getInteger(R.integer.port));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ChatApplication application = (ChatApplication) app;
            long end = System.currentTimeMillis() + 10000;
            // Polls the main looper in 50 ms rounds until the serializer's userId is nonzero or 10
            // seconds pass; nothing fails on timeout, so a zero id is just printed after the extra
            // 500 ms settle.
            while (application.chatClient.serializer.userId == 0 && System.currentTimeMillis() < end) {
                run(50);
            }
            run(500);
            System.out.println("user id: " + application.chatClient.serializer.userId);
            System.out.println("--- screen ---");
            View decor = activity.getWindow().getDecorView();
            print(decor);
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) {
                    System.out.println("--- dialog ---");
                    print(dialog.getWindow().getDecorView());
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) {
                    View view = dialog.getWindow().getDecorView();
                    // Each showing dialog is drawn centred on the screen bitmap after a
                    // half-transparent black wash.
                    canvas.drawColor(0x80000000);
                    canvas.save();
                    canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                    view.draw(canvas);
                    canvas.restore();
                }
            }
            String file = System.getProperty("screenshot", "target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        } finally {
            server.stop();
        }
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // idle() runs what is queued on the main looper; the short sleep gives other threads
            // time to post more work before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()).toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
