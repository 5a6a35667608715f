/*
 * Shows a captcha screen built on SeekCaptchaView inside a ConnectorActivity, with an up button
 * that acts as back. Handling of the captcha result is passed to a CaptchaListener, and the
 * slider's button is styled from the current theme's appButton and appButtonBack attributes.
 */
package mobi.evtalor.quickchat;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import ru.seldaren.android.widget.captcha.SeekCaptchaView;

import unnamed.CaptchaListener;

public class CaptchaActivity extends ConnectorActivity {

    public final static int DEFAULT_CODE = 0;


    @Override
    public final void onMessage(long userId, String name) {

        // Unlike the list screens, this one posts a notification for every incoming message,
        // whether or not it is in the foreground.
        notifyNewMessage(userId, name);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.captcha_activity);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        bindViews();

        SeekCaptchaView captchaView = findViewById(R.id.seek_captcha_view);
        captchaView.setTitle(getString(R.string.captcha_text));
        captchaView.setMax(9);
        captchaView.setSize(2);
        captchaView.setListener(new CaptchaListener(this, 5));

        // Index 0 of the array maps to appButton and index 1 to appButtonBack, matching the two
        // reads below, and the array is recycled only after both reads are done.
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.appButton, R.attr.appButtonBack});

        int appearanceId = typedArray.getResourceId(0, 0);
        captchaView.getButton().setTextAppearance(this, appearanceId);

        captchaView.getButton().setBackground(typedArray.getDrawable(1));
        typedArray.recycle();

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
