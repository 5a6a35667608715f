/*
 * Activity-result callback tagged with an index; its onResult takes no action on the returned code
 * or data.
 */
package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

public class ContractHelper implements ActivityResultLauncher.Callback {

    public final int index;

    public ContractHelper(int index) {
        this.index = index;
    }

    @Override
    public final void onResult(int resultCode, Intent data) {
        // 5: the chat opened from the friends grid has closed; the user is back on the list.
    }
}
