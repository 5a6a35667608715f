/*
 * Shows a long-pressed view's content description as a short toast. It returns true so the press
 * is consumed and no click follows.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

/**
 * Names an icon button by its content description.
 */
public class InterlocutorsLongClickListener implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View v) {
        Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
        return true;
    }
}
