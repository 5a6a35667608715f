/*
 * Dialog button listener whose click dismisses the dialog through DismissListener; it also holds
 * the connector activity.
 */
package unnamed;

import mobi.evtalor.quickchat.ConnectorActivity;

/**
 * 1: Cancel of the recommended update dismisses the dialog; the pending state stays for the next
 * start.
 */
public class DialogCancelListener extends DismissListener {

    public final ConnectorActivity owner;

    public DialogCancelListener(ConnectorActivity owner, int index) {
        super(index);
        this.owner = owner;
    }
}
