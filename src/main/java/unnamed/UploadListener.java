/*
 * Holder whose constructor stores the screen, the file and the id in final fields; it declares no
 * methods of its own.
 */
package unnamed;

import java.io.File;

import mobi.evtalor.quickchat.ChatActivity;

/**
 * Carries an upload's screen, file and message id to PacketCountTask.onPostExecute.
 */
public final class UploadListener implements PacketCountTask.ResultCallback {
    public final ChatActivity activity;
    public final File file;
    public final String fileId;

    public UploadListener(ChatActivity activity, File file, String fileId) {
        this.activity = activity;
        this.file = file;
        this.fileId = fileId;
    }
}
