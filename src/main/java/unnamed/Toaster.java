/*
 * Thin static pass-through to Toast.makeText; the caller still has to show the toast.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
