/*
 * Runs the main screen: a navigation drawer with info, terms and privacy dialogs, a search
 * fragment whose controls follow the connection state, and a one-time agreement prompt. The search
 * controls are enabled on connect or a friends request and disabled on disconnect or reload. The
 * online user count is shown in the fragment. Open dialogs survive recreation: onSaveInstanceState
 * records a flag and dismisses each one, and onRestoreInstanceState reopens them. On destroy the
 * screen sets the shared lock state, cancels a running storage task and closes the connector.
 */
package mobi.evtalor.quickchat;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Locale;

import mobi.evtalor.quickchat.fragment.SearchFragment;

import unnamed.AgreementDialog;
import unnamed.AppLock;
import unnamed.DocumentDialog;
import unnamed.FileStorage;
import unnamed.InfoDialog;
import unnamed.LanguageList;

public class MainActivity extends ConnectorActivity implements NavigationView.OnNavigationItemSelectedListener, AgreementDialog.AgreementListener {

    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public SearchFragment searchFragment;

    /**
     * Each dialog field holds the most recent instance, and onSaveInstanceState checks these to
     * decide which dialogs to restore.
     */
    public InfoDialog infoDialog;
    public DocumentDialog termsDialog;
    public DocumentDialog privacyDialog;


    @Override
    public final void onUsersOnline(int numberUsers) {

        // The count is passed as the format argument of users_online, so a count of 42 yields that
        // string with 42 filled in.
        searchFragment.numberUsersView.setText(searchFragment.requireContext().getString(R.string.users_online, numberUsers));
    }

    @Override
    public final void requestFriends() {

        super.requestFriends();

        searchFragment.setControlsEnabled(true);
    }

    @Override
    public final void reloadData() {

        super.reloadData();

        // The controls stay disabled after a reload until onConnected or requestFriends enables
        // them again.
        searchFragment.setControlsEnabled(false);
    }

    @Override
    public final void onConnected() {

        searchFragment.setControlsEnabled(true);
    }

    @Override
    public final void onDisconnected() {

        searchFragment.setControlsEnabled(false);
    }

    @Override
    public final void onDataChanged() {
    }

    @Override
    public final void onFriendSelected(long id) {
    }

    @Override
    public final void onMessage(long userId, String name) {

        notifyNewMessage(userId, name);
    }

    private void showInfoDialog() {
        infoDialog = new InfoDialog(this);
        // InfoDialog may leave its dialog null, and in that case nothing is shown, although the
        // field still holds the instance.
        if (infoDialog.dialog != null) {
            infoDialog.dialog.show();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Installing the toolbar first makes getSupportActionBar below return it.
        getDelegate().setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        bindViews();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout);
        // register the toggle as a drawer listener
        if (drawerLayout.listeners == null) {
            // The list is created on first use, so adding the toggle below never hits a null list.
            drawerLayout.listeners = new ArrayList<>();
        }
        drawerLayout.listeners.add(drawerToggle);

        searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    
        // check the state of the agreement
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        // A missing agreement_state counts as false, so a fresh install sees the prompt.
        if(!sp.getBoolean("agreement_state", false)) {
        
            AgreementDialog agreementDialog = new AgreementDialog(this);
            // The activity receives the agreement result as its AgreementListener.
            agreementDialog.listener = this;
            
            if (agreementDialog.dialog != null) {
            
                agreementDialog.dialog.show();
            }
        }
    }

    public final void showTermsDialog() {
        String lang = Locale.getDefault().getLanguage();
        // Unlisted languages fall back to en, and only ru, fr, es and pt survive the switch. A
        // device set to de therefore opens the en document, even if de is listed.
        if (!LanguageList.languages.contains(lang)) {
            lang = "en";
        }
        switch (lang) {
            case "ru":
                lang = "ru";
                break;
            case "fr":
                lang = "fr";
                break;
            case "es":
                lang = "es";
                break;
            case "pt":
                lang = "pt";
                break;
            
            default:
                lang = "en";
	        }
        // The language code fills %s, so fr gives quickchat-terms-fr.htm in the app assets.
        termsDialog = new DocumentDialog(this, String.format("file:///android_asset/quickchat-terms-%s.htm", lang),
                R.string.terms_of_use);
        if (termsDialog.dialog != null) {
            termsDialog.dialog.show();
        }
    }

    private void showPrivacyDialog() {
        privacyDialog = new DocumentDialog(this, "file:///android_asset/quickchat-privacy-policy.htm",
                R.string.privacy_policy);
        if (privacyDialog.dialog != null) {
            privacyDialog.dialog.show();
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_info) {
            showInfoDialog();
        } else if (id == R.id.nav_terms) {
            showTermsDialog();
        } else if (id == R.id.nav_privacy) {
            showPrivacyDialog();
        }
        // The drawer closes after any item, including ids not matched above, and returning true
        // marks the item as handled.
        drawerLayout.closeDrawer(navigationView);
        return true;
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state once restoration has finished.
        drawerToggle.syncState();
    }

    @Override
    public final void onBackPressed() {

        // Back first closes an open drawer, and only when the drawer is closed does it fall
        // through to the default behaviour.
        if(drawerLayout != null && navigationView != null && DrawerLayout.isDrawerOpen(navigationView)) {

            drawerLayout.closeDrawer(navigationView);

        } else {

            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The home button toggles the drawer instead of navigating up.
            if (DrawerLayout.isDrawerOpen(navigationView)) {

                drawerLayout.closeDrawer(navigationView);

            } else {

                drawerLayout.openDrawer(navigationView);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {

        AppLock appLock = ((ChatApplication) getApplication()).appLock;
        // The write happens under appLock's monitor, so code that synchronizes on the same lock
        // sees the change as a single step.
        synchronized (appLock) {

            appLock.state.set(-1);
        }

        // cancel the storage task if it is still running
        FileStorage fileStorage = getFriendRepository();
        AsyncTask task = fileStorage.task;
        // A task is cancelled only if it exists, is not already cancelled and is still RUNNING, so
        // pending or finished tasks are left alone.
        if (task != null && !task.isCancelled() && fileStorage.task.getStatus() == AsyncTask.Status.RUNNING) {

            fileStorage.task.cancel(true);
        }

        // Closing happens before super.onDestroy, after the lock state and the storage task have
        // been dealt with.
        getConnector().close();

        super.onDestroy();
    }

    @Override
    public final void onStart() {

        super.onStart();
        // Starts the friend repository each time the screen becomes visible.
        getFriendRepository().start();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        drawerToggle.activityImpl.getThemeUpIndicator();
        // Refreshes the toggle's indicator after a configuration change.
        drawerToggle.syncState();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Absent keys read as false, so only dialogs flagged in onSaveInstanceState are reopened.
        if (savedInstanceState.getBoolean("sr_info_dialog")) {
            showInfoDialog();
        }
        if (savedInstanceState.getBoolean("sr_terms_dialog")) {
            showTermsDialog();
        }
        if (savedInstanceState.getBoolean("sr_privacy_dialog")) {
            showPrivacyDialog();
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Each visible dialog is flagged and dismissed here, and onRestoreInstanceState later
        // reopens it as a new instance.
        if (infoDialog != null && infoDialog.dialog.isShowing()) {
            outState.putBoolean("sr_info_dialog", true);
            infoDialog.dialog.dismiss();
        }
        if (termsDialog != null && termsDialog.dialog.isShowing()) {
            outState.putBoolean("sr_terms_dialog", true);
            termsDialog.dialog.dismiss();
        }
        if (privacyDialog != null && privacyDialog.dialog.isShowing()) {
            outState.putBoolean("sr_privacy_dialog", true);
            privacyDialog.dialog.dismiss();
        }
    }
}
