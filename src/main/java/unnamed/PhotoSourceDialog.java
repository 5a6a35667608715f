/*
 * Builds a picker dialog that offers the camera and the gallery, each only when some installed app
 * resolves its intent. A tap checks storage permission, prepares the chosen intent and launches it
 * through the owning ChatActivity's photoResultLauncher. For the camera it first creates a media
 * store entry and records its uri in the activity's cameraImageUri.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.R;

/**
 * Lets the user take a photo or pick a picture; only sources that some app handles are listed.
 * The result goes to ChatActivity's photoResultLauncher (ConversationCallback).
 */
public final class PhotoSourceDialog {
    public final Dialog dialog;
    public final List<Intent> sources = new ArrayList<>();
    public Listener listener;

    public PhotoSourceDialog(Activity activity) {
        // The cast needs the activity to be a ChatActivity; any other activity fails here with
        // ClassCastException.
        final ChatActivity owner = (ChatActivity) activity;
        List<CharSequence> labels = new ArrayList<>();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(activity.getPackageManager()) != null) {
            sources.add(camera);
            labels.add(activity.getString(R.string.camera));
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (gallery.resolveActivity(activity.getPackageManager()) != null) {
            sources.add(gallery);
            labels.add(activity.getString(R.string.gallery));
        }
        dialog = new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new CharSequence[0]), (d, which) -> {
                    // Without permission the tap only asks for it and returns; the user has to
                    // pick again after granting.
                    if (!StoragePermissions.isGranted(owner)) {
                        StoragePermissions.request(owner);
                        return;
                    }
                    // sources and labels are filled in the same order, so which indexes the intent
                    // behind the tapped label; e.g. with no camera app, item 0 is the gallery.
                    Intent intent = sources.get(which);
                    // Cleared on every pick so that a gallery choice never keeps the uri of an
                    // earlier camera pick.
                    owner.cameraImageUri = null;
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                        // The camera writes the photo to a new gallery entry.
                        owner.cameraImageUri = owner.getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, owner.cameraImageUri);
                    }
                    owner.photoResultLauncher.launch(intent);
                })
                .create();
    }

    public interface Listener {
    }
}
