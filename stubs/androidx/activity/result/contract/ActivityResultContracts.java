// Stand-in for the AndroidX ActivityResultContracts: the StartActivityForResult contract the app registers.
package androidx.activity.result.contract;

import unnamed.ResultContract;

public class ActivityResultContracts {

    public static class StartActivityForResult extends ResultContract {
    }
}
