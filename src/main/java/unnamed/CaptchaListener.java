/*
 * One listener class serving two screens by index; owner must be an Activity for either index, and
 * any other index does nothing.
 */
package unnamed;

import android.app.Activity;

import mobi.evtalor.quickchat.MessageAdapter;

import ru.seldaren.android.widget.captcha.SeekCaptchaView;

/**
 * 5: the captcha is solved, so the captcha screen returns RESULT_OK. 6: a chat row needs the
 * storage permission, so the chat screen asks for it.
 */
public class CaptchaListener implements SeekCaptchaView.Listener, MessageAdapter.MessageListener {

    public final Object owner;
    public final int index;

    public CaptchaListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onSolved() {
        Activity activity = (Activity) owner;
        switch (index) {
            case 5:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case 6:
                // Only requests the permission; the tap that led here has already returned, so it
                // must be repeated after the grant.
                StoragePermissions.request(activity);
                break;
        }
    }
}
