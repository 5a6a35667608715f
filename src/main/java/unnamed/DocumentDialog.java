/*
 * Builds, but does not show, an alert dialog whose body is a WebView loading the given URL, titled
 * from a string resource, with an OK button that closes it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

/**
 * A page of the app's assets under a title.
 */
public class DocumentDialog {

    public final AlertDialog dialog;

    public DocumentDialog(Activity activity, String url, int titleRes) {
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
