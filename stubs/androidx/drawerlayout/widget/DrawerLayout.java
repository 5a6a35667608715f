// Stand-in for AndroidX DrawerLayout: a FrameLayout whose drawer child (hidden in the layout) is shown above the content.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class DrawerLayout extends FrameLayout {

    // drawer listeners (addDrawerListener was inlined into the callers)
    public List<DrawerListener> listeners;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // draws nothing from API 21 on
    public void setDrawerShadow(int resId, int gravity) {
    }

    public static boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /**
     * Hides the drawer at once, whereas AndroidX slides it closed and notifies drawer listeners.
     */
    public void closeDrawer(View drawer) {
        drawer.setVisibility(GONE);
    }

    public void openDrawer(View drawer) {
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
    }

    public interface DrawerListener {
    }
}
