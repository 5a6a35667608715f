/*
 * Takes the mediator's answer on any thread and applies it on the UI thread, replacing the chat
 * screen's ad. For one network it builds the app's own ad view with the given uid; for the other
 * it builds a banner view.
 */
package unnamed;

import com.yandex.mobile.ads.banner.BannerAdView;

import mobi.evtalor.quickchat.ChatActivity;
import net.pelritor.android.AdView;
import net.pelritor.android.connector.pack.GetMediatorPack;

// Shows the ad view the mediator picks in the chat screen's ad container.
public class MediatorListener {

    public final ChatActivity activity;

    public MediatorListener(ChatActivity activity) {
        this.activity = activity;
    }

    public void onMediatorResponse(final GetMediatorPack answer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer may come after onPause or onDestroy.
                if (!activity.resumed || activity.isFinishing()) {
                    return;
                }
                // Runs before the network check, so destroyAds is called for every answer that
                // gets this far, even one naming an unknown network.
                activity.destroyAds();
                if (GetMediatorPack.REEL.equals(answer.network)) {
                    AdView view = new AdView(activity);
                    view.setUid(answer.uid);
                    activity.reelAdView = view;
                    activity.adContainer.addView(view);
                    // The view is already in the container when its request is scheduled.
                    view.scheduleRequest();
                } else if (GetMediatorPack.YANDEX.equals(answer.network)) {
                    activity.bannerAdView = new BannerAdView(activity);
                    activity.adContainer.addView(activity.bannerAdView);
                }
            }
        });
    }
}
