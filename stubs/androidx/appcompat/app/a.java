// Stand-in for AndroidX ActionBarDrawerToggle (obfuscated as "a"): puts a drawer indicator on the platform action bar.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.drawerlayout.widget.DrawerLayout;

public class a implements DrawerLayout.DrawerListener {

    public final Delegate a_4;

    public a(Activity activity, DrawerLayout drawerLayout) {
        a_4 = new Delegate(activity);
    }

    // syncState()
    public void f() {
        android.app.ActionBar actionBar = a_4.activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_sort_by_size);
        }
    }

    public static class Delegate {

        public final Activity activity;

        public Delegate(Activity activity) {
            this.activity = activity;
        }

        // getThemeUpIndicator()
        public Drawable c() {
            TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
            Drawable indicator = attributes.getDrawable(0);
            attributes.recycle();
            return indicator;
        }
    }
}
