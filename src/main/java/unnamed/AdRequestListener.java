/*
 * Receives ad results on the executor thread and moves all view work to the UI thread with
 * view.post. onAd reuses the view's first child when it is an AdImageView, otherwise inserts a new
 * one at index 0. It then sets the image and schedules the next request; onError only schedules.
 * Each new request reuses this listener, so requests repeat every interval seconds while the view
 * keeps a scheduledTask and a connector.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import net.pelritor.android.AdImageView;
import net.pelritor.android.AdView;

// Shows each ad answer in the ad view's image and asks for the next ad after the interval.
public class AdRequestListener {

    public final AdView view;
    public final int interval;

    /**
     * The type argument is not stored; interval is counted in seconds when scheduling.
     */
    public AdRequestListener(AdView view, AdType type, int interval) {
        this.view = view;
        this.interval = interval;
    }

    public void onAd(final AdImageType imageType, final byte[] data) {
        view.post(new Runnable() {
            @Override
            public void run() {
                View child = view.getChildAt(0);
                AdImageView image;
                if (child instanceof AdImageView) {
                    image = (AdImageView) child;
                } else {
                    // The image fills the 320x50 dp banner slot.
                    float density = view.getResources().getDisplayMetrics().density;
                    image = new AdImageView(view.getContext());
                    // Inserted at index 0 so the next getChildAt(0) finds and reuses it; at
                    // density 2 the slot is 640x100 px.
                    view.addView(image, 0, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
                }
                image.setImage(imageType, data);
                scheduleNext();
            }
        });
    }

    public void onError() {
        view.post(new Runnable() {
            @Override
            public void run() {
                scheduleNext();
            }
        });
    }

    public void scheduleNext() {
        // ChatActivity clears these to stop the ads; scheduling then would build a new executor.
        if (view.scheduledTask != null && view.connector != null) {
            // The new future replaces scheduledTask, so the view always holds the latest pending
            // request.
            view.scheduledTask = AdView.getExecutor(view).schedule(
                    new AdRequestTask(view.connector, view.uid, view.target, this), interval, TimeUnit.SECONDS);
        }
    }
}
