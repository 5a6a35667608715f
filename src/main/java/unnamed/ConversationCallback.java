/*
 * Handles two results for the chat screen: confirming the clear-history option, and the photo
 * source's result. Clearing removes and cancels the friend's pending transfer task, deletes the
 * chat file and redraws the messages. A returned picture is passed as a bundle to
 * handleShareIntent, the same path a shared image takes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;

import mobi.evtalor.quickchat.ChatActivity;

/**
 * Removes this conversation's history when confirmed, and uploads the picture that the photo
 * source (camera or gallery) returns.
 */
public final class ConversationCallback implements OptionsDialog.Listener, ActivityResultLauncher.Callback {
    public final ChatActivity owner;

    public ConversationCallback(ChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm() {
        // The same steps as ConnectorActivity.deleteFriend, keeping the friend.
        TransferManager manager = owner.getChatState().transferManager;
        // The task leaves the map before it is cancelled; a friend with no task skips the cancel.
        TransferTask task = manager.chats.remove(owner.interlocutorId);
        if (task != null) {
            task.cancel();
        }
        // The name is "cht-" plus the friend id, for example "cht-42", in the transfer manager's
        // directory.
        File chatFile = new File(manager.directory, FileNameFormat.format("cht-", owner.interlocutorId));
        if (chatFile.exists()) {
            chatFile.delete();
        }
        owner.refreshMessages();
    }

    @Override
    public final void onResult(int resultCode, Intent data) {
        // A cancelled or failed picker returns without uploading anything.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera writes to cameraImageUri and returns no data.
        Uri uri = data != null && data.getData() != null ? data.getData() : owner.cameraImageUri;
        if (uri == null) {
            return;
        }
        // Uploaded as a picture shared into this chat is.
        Bundle extras = new Bundle();
        extras.putLong("toUserId", owner.interlocutorId);
        extras.putParcelable("shareImage", uri);
        owner.handleShareIntent(extras);
    }
}
