// Stand-in for AndroidX ActionBarDrawerToggle: puts a drawer indicator on the platform action bar.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    public final Delegate activityImpl;

    /**
     * Ignores drawerLayout, which AndroidX's toggle keeps in order to follow the drawer.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        activityImpl = new Delegate(activity);
    }

    public void syncState() {
        android.app.ActionBar actionBar = activityImpl.activity.getActionBar();
        if (actionBar != null) {
            // A fixed icon, whereas AndroidX shows an animated drawer arrow.
            actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_sort_by_size);
        }
    }

    public static class Delegate {

        public final Activity activity;

        public Delegate(Activity activity) {
            this.activity = activity;
        }

        public Drawable getThemeUpIndicator() {
            TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
            Drawable indicator = attributes.getDrawable(0);
            attributes.recycle();
            return indicator;
        }
    }
}
