/*
 * Acts on a chat menu choice for the current interlocutor, picked by index. Index 0 sends a friend
 * removal at once; index 2 launches the captcha screen through the owner's report launcher. The
 * captcha's result is handled in onResult, which acts only for index 1: a successful result sends
 * a violation report and then the same removal. Every removal closes the chat screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import mobi.evtalor.quickchat.CaptchaActivity;
import mobi.evtalor.quickchat.ChatActivity;

import ru.seldaren.anonchat.connector.pack.impl.DeleteFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.ReportViolationPack;

/**
 * The chat menu's interlocutor actions: 0 removes the friend, 2 opens the captcha before a report,
 * and 1 gets the captcha's result, then reports and removes.
 */
public final class InterlocutorCallback implements OptionsDialog.Listener, ActivityResultLauncher.Callback {
    public final ChatActivity owner;
    /**
     * Selects the action: onConfirm handles 0 and 2, onResult handles only 1, and any other value
     * does nothing.
     */
    public final int index;

    public InterlocutorCallback(ChatActivity owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onConfirm() {
        switch (index) {
            case 0:
                removeInterlocutor();
                break;
            case 2:
                owner.reportResultLauncher.launch(new Intent(owner, CaptchaActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResult(int resultCode, Intent data) {
        // A cancelled or failed captcha sends nothing and leaves the chat open.
        if (index == 1 && resultCode == Activity.RESULT_OK) {
            Serializer serializer = owner.getConnector().serializer;
            serializer.send(null, new ReportViolationPack(
                    new ReportViolationPack.Request(serializer.userId, owner.interlocutorId)));
            removeInterlocutor();
        }
    }

    /**
     * The server's DeleteFriendPack answer drops the friend and the chat file.
     */
    public final void removeInterlocutor() {
        // The request goes out without waiting for an answer, and the screen finishes right after
        // sending.
        Serializer serializer = owner.getConnector().serializer;
        serializer.send(null, new DeleteFriendPack(
                new DeleteFriendPack.DeleteFriendRequest(serializer.userId, owner.interlocutorId)));
        owner.finish();
    }
}
