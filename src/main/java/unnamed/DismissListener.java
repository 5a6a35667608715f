/*
 * Button listener that closes its dialog, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    public final int index;

    public DismissListener(int index) {
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
