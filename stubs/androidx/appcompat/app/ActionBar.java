// Stand-in for AndroidX ActionBar: forwards the obfuscated calls the app makes to the platform ActionBar.
package androidx.appcompat.app;

public class ActionBar {

    public final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // setDisplayHomeAsUpEnabled
    public void m(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    // setHomeButtonEnabled
    public void r(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    // setSubtitle(resId)
    public void t(int resId) {
        actionBar.setSubtitle(resId);
    }

    // setTitle(resId)
    public void u(int resId) {
        actionBar.setTitle(resId);
    }

    // setTitle(text)
    public void v(CharSequence title) {
        actionBar.setTitle(title);
    }

    // called just before n() when the bar is shown; nothing to do on the platform bar
    public void o() {
    }

    // show()
    public void n() {
        actionBar.show();
    }
}
