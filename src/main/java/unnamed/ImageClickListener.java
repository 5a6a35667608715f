/*
 * Opens the row's picture in another app by wrapping its file in an ImageFileProvider content URI
 * with a read grant.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import java.io.File;

import mobi.evtalor.quickchat.MessageAdapter;

/**
 * A tap on a picture row opens the picture in a viewer app.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final File file;

    public ImageClickListener(MessageAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        // The content URI and the read-permission flag let the viewer open a file that is private
        // to this app.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ImageFileProvider.uriFor(adapter.context, file), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Starts the viewer from the adapter's context; if no app matches, the tap does
            // nothing.
            adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no viewer app on the device
        }
    }
}
