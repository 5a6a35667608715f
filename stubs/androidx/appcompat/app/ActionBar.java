// Stand-in for AndroidX ActionBar: forwards the calls the app makes to the platform ActionBar.
package androidx.appcompat.app;

public class ActionBar {

    public final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setSubtitle(int resId) {
        actionBar.setSubtitle(resId);
    }

    public void setTitle(int resId) {
        actionBar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    // called just before show() when the bar is shown; nothing to do on the platform bar
    public void o() {
    }

    public void show() {
        actionBar.show();
    }
}
