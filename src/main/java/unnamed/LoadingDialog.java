/*
 * Only holds a dialog reference, null until something assigns it.
 */
package unnamed;

import android.app.Dialog;

/**
 * A progress dialog; nothing shows one yet, the friends list only dismisses it.
 */
public class LoadingDialog {

    public Dialog dialog;
}
