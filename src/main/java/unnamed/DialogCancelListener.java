package unnamed;

import android.content.DialogInterface;

import mobi.evtalor.quickchat.ConnectorActivity;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public final ConnectorActivity owner;
    public final int index;

    public DialogCancelListener(ConnectorActivity owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 1: Cancel of the recommended update; the pending state stays for the next start.
        dialog.dismiss();
    }
}
