/*
 * Click handler for the update dialogs: every click opens the store through the owner activity,
 * and the index decides whether that activity is closed as well.
 */
package unnamed;

import android.content.DialogInterface;

import mobi.evtalor.quickchat.ConnectorActivity;

/**
 * 0: OK of the recommended update opens the store. 1: OK of the needed update opens the store and
 * leaves the screen, which cannot be used without it.
 */
public class UpdateDialogListener implements DialogInterface.OnClickListener {

    public final ConnectorActivity owner;
    public final int index;

    public UpdateDialogListener(ConnectorActivity owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.openPlayStore();
        // Any index other than 1 only opens the store.
        if (index == 1)
            owner.finish();
    }
}
