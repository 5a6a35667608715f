/*
 * An Android chat screen that either continues a conversation with a known interlocutor or
 * searches the server for a new one, then sends text, typing notices and images to them. onCreate
 * loads the user's own profile and search preferences, binds the views, builds the message
 * adapter, registers a "chat" transfer handler, applies any share extras and calls startChat.
 * startChat either loads the stored conversation or sends a SelectFriendPack request. Replies
 * reach onSelectFriend, which stores an unknown friend under a numbered name and sets
 * interlocutorId, or else retries through searchInterlocutor's timer. An interlocutorId of 0 means
 * "still searching", and that state decides input enablement, menu items and whether leaving sends
 * endConversation.
 */
package mobi.evtalor.quickchat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.yandex.mobile.ads.banner.BannerAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.evtalor.quickchat.friend.model.Friend;
import mobi.evtalor.quickchat.handler.action.SendTextAction;

import net.pelritor.android.AdView;
import net.pelritor.android.connector.pack.GetMediatorPack;

import ru.seldaren.android.widget.progress.ProgressView;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextInputPack;
import ru.seldaren.anonchat.connector.pack.impl.UserEndPack;
import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;
import ru.seldaren.anonchat.connector.pack.impl.data.PrefData;
import ru.seldaren.anonchat.connector.pack.impl.data.ProfileData;

import unnamed.DeviceId;
import unnamed.AdapterScrollListener;
import unnamed.FileStorage;
import unnamed.PacketCountTask;
import unnamed.StoragePermissions;
import unnamed.ReportDialog;
import unnamed.ConversationCallback;
import unnamed.InterlocutorCallback;
import unnamed.SearchPrefs;
import unnamed.ImageFileLoader;
import unnamed.OptionsDialog;
import unnamed.AdType;
import unnamed.Toaster;
import unnamed.UploadListener;
import unnamed.MessageRunnable;
import unnamed.MediatorPackHandler;
import unnamed.RenameListener;
import unnamed.MediatorConnectListener;
import unnamed.MediatorRequest;
import unnamed.Connector;
import unnamed.SendCallback;
import unnamed.SmileDialog;
import unnamed.CaptchaListener;
import unnamed.Serializer;
import unnamed.MediatorListener;
import unnamed.ChatHandler;
import unnamed.PhotoSourceDialog;
import unnamed.RefreshListener;
import unnamed.LanguageList;
import unnamed.Envelope;
import unnamed.HostAddress;
import unnamed.FriendMapper;

public class ChatActivity extends ConnectorActivity
        implements TextWatcher, SmileDialog.Listener, TimeoutRunnable.TimeoutOwner, PhotoSourceDialog.Listener {

    /**
     * The user's own profile, sent with every search request; "u" and 0 only last until onCreate
     * reads the stored preferences.
     */
    public String gender = "u";
    public int age = 0;
    public String languageCode = Locale.getDefault().getLanguage();
    {
        // Falls back to "en" when the device language is not in LanguageList.languages; onCreate
        // applies the same fallback as the default for the "lang" preference.
        if (!LanguageList.languages.contains(languageCode)) {
            languageCode = "en";
        }
    }
    public String searchGender = "u";
    /**
     * Wanted interlocutor gender and age range; the ages are cast to byte in requestInterlocutor,
     * so only values from -128 to 127 reach the server unchanged.
     */
    public int searchAgeStart = 0, searchAgeEnd = 0;

    /**
     * 0 means no interlocutor yet (see hasInterlocutor); set from the "toUserId" share extra or
     * from a search reply in onSelectFriend.
     */
    public long interlocutorId;
    public EditText sendText;
    public ImageView smileyButton;
    public ImageView sendButton;
    public ImageView photoButton;
    public Uri cameraImageUri;
    public ListView messageListView;
    public MessageAdapter messageAdapter;
    public ImageFileLoader imageLoader;
    public ProgressView progressView;

    /**
     * One-shot timer that repeats the search request after request_user_timeout; cancelled once an
     * interlocutor is found, on back, on destroy and in reloadData when none is set.
     */
    public Timer searchTimer;
    /**
     * searchAttempts is compared after its post-increment against maxSearchAttempts, which is read
     * from resources; the search dialog's OK button resets it to 0.
     */
    public int searchAttempts, maxSearchAttempts;

    /**
     * Its startTime and running fields are shared between the UI thread and the daemon thread that
     * onTextInput starts.
     */
    public TimeoutRunnable typingTimer;
    /**
     * Throttles outgoing typing notices; lastTypingSentTime starts at 0, so the first keystroke
     * always sends one.
     */
    public int sendTypingTimeout;
    public long lastTypingSentTime;

    /**
     * Kept so that a second dialog is not stacked on a visible one, and so it can be dismissed
     * when an interlocutor arrives.
     */
    public AlertDialog searchDialog;
    public ActivityResultLauncher photoResultLauncher, reportResultLauncher;

    /**
     * Container and ad views; destroyAds releases both kinds and empties the container.
     */
    public LinearLayout adContainer;
    public AdView reelAdView;
    public BannerAdView bannerAdView;

    @Override
    public final void reloadData() {
        super.reloadData();
        if (hasInterlocutor()) {
            updateActionBar();
        } else {
            progressView.setVisibility(View.GONE);
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        }

        destroyAds();
    }

    @Override
    public final void onFriendSelected(long userId) {
        updateActionBar();
    }

    @Override
    public final void onDataChanged() {
        updateActionBar();
    }

    @Override
    public final void onConnected() {
        // Restarting the chat after a reconnect resumes either the search or the history load,
        // whichever the current state needs.
        super.onConnected();
        startChat();
    }

    /**
     * Handles a search reply. A friend unknown to the repository is created from the item data,
     * given the next numbered name, cached, saved and announced to the refresh listener. A
     * notification is raised when the screen is not resumed. If no interlocutor is set yet, the
     * reply either starts the conversation or schedules another attempt. When an interlocutor is
     * already set, the reply only updates storage.
     */
    @Override
    public final void onSelectFriend(Envelope envelope) {
        Friend friend = null;
        FriendItemData friendItemData = ((SelectFriendPack.Response) envelope.response).getFriendItemData();
        if (friendItemData != null) {
            friend = getFriendRepository().getFriend(friendItemData.getUserId());
            if (friend == null) {
                friend = FriendMapper.fromItemData(friendItemData);
                // The counter defaults to 1 and is stored incremented before use, so successive
                // unknown interlocutors are named with 1, 2, 3… and the count survives restarts in
                // the default preferences.
                int interlocutorNumber = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("interlocutor_number", 1);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putInt("interlocutor_number", interlocutorNumber + 1);
                editor.apply();
                friend.setName(getString(R.string.interlocutor_number, interlocutorNumber));

                // store the new friend and notify the listener
                FileStorage friendRepository = getFriendRepository();
                long userId = friend.getUserId();
                // The friend is put in the cache and saved before the listener runs, so the
                // listener sees the new entry.
                friendRepository.friendStore.friends.put(userId, friend);
                friendRepository.save();
                RefreshListener listener = friendRepository.refreshListener;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }

        // Fires for known and new friends alike, but only while the activity is not in the
        // foreground.
        if (friend != null && !resumed) {
            notifyNewUser(friend.getUserId(), friend.getName());
        }

        // The retry timer is cancelled first so that a pending attempt cannot send a second
        // request after a match.
        if (!hasInterlocutor()) {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
            if (friend != null) {
                interlocutorId = friend.getUserId();
                updateActionBar();
                refreshMessages();
                if (searchDialog != null && searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
            } else {
                // No friend data means no match this round, so another delayed attempt is
                // scheduled, or the give-up dialog is shown.
                searchInterlocutor();
            }
        }
    }

    @Override
    public final void onTextInput(Envelope envelope) {
        long fromUserId = ((TextInputPack.Response) envelope.response).getFromUserId();
        if (fromUserId == interlocutorId) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(R.string.typing);
            }

            typingTimer.startTime = System.currentTimeMillis();

            if (!typingTimer.running) {
                typingTimer.running = true;

                Thread runner = new Thread(typingTimer);
                runner.setDaemon(true);
                runner.start();
            }
        }
    }

    @Override
    public final void onFriendNetworkStatus(int status, long friendId) {
        if (friendId == interlocutorId) {
            Friend friend = getFriendRepository().getFriend(interlocutorId);
            if (friend != null && !friend.isRemoved()) {
                switch (status) {
                    case 0: {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(R.string.offline);
                        }
                        if (typingTimer != null && typingTimer.running) {
                            typingTimer.running = false;
                        }
                        break;
                    }
                    case 1: {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(R.string.online);
                        }
                        break;
                    }
                }

                updateActionBar();
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A random UUID gives the upload a message id that UploadListener is built with. The
     * compressFiles setting is passed to PacketCountTask, which is started with execute and
     * reports to that listener.
     */
    public final void uploadImage(File file) {
        String messageId = UUID.randomUUID().toString();
        boolean compressFiles = getChatState().settings.compressFiles;
        PacketCountTask task = new PacketCountTask(file, compressFiles);
        task.listener = new UploadListener(this, file, messageId);
        task.execute();
    }

    /**
     * Only banner-type ads own a scheduled task, connector and executor that need stopping; other
     * types are just dropped. The executor is shut down, then a background thread waits up to 60
     * seconds, forces shutdownNow, and waits up to 60 more. The field is cleared at once, so the
     * view is released without waiting for those tasks.
     */
    public final void destroyReelAd() {
        if (reelAdView != null) {
            if (reelAdView.type == AdType.BANNER) {
                // stop connection
                if (reelAdView.scheduledTask != null) {
                    reelAdView.scheduledTask.cancel(true);
                    reelAdView.scheduledTask = null;
                }
                if (reelAdView.connector != null && reelAdView.connector.isConnected()) {
                    reelAdView.connector.disconnect();
                }
                reelAdView.connector = null;
                if (reelAdView.executor != null) {
                    ScheduledExecutorService executor = reelAdView.executor;
                    executor.shutdown();
                    // The wait for a request still running is on a thread of its own, so the main
                    // thread never blocks on it.
                    new Thread(() -> {
                        try {
                            // Wait a while for existing tasks to terminate
                            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                                executor.shutdownNow(); // Cancel currently executing tasks
                                // Wait a while for tasks to respond to being cancelled
                                executor.awaitTermination(60, TimeUnit.SECONDS);
                            }
                        } catch (InterruptedException ie) {
                            // (Re-)Cancel if current thread also interrupted
                            executor.shutdownNow();
                            // Preserve interrupt status
                            Thread.currentThread().interrupt();
                        }
                    }).start();
                    reelAdView.executor = null;
                }
            }
            reelAdView = null;

            adContainer.removeAllViewsInLayout();
        }
    }

    /**
     * Builds the user's own profile and the search preferences and sends them as a
     * SelectFriendPack; the same languageCode is used both as the user's language and as the
     * wanted one. The answer arrives in onSelectFriend.
     */
    public final void requestInterlocutor() {
        ProfileData profileData = new ProfileData();
        ProfileData.setGender(profileData, gender);
        ProfileData.setAge(profileData, (byte) age);
        ProfileData.setLanguage(profileData, languageCode);

        PrefData prefData = new PrefData();
        PrefData.setGender(prefData, searchGender);
        PrefData.setAgeStart(prefData, (byte)searchAgeStart);
        PrefData.setAgeEnd(prefData, (byte)searchAgeEnd);
        PrefData.setLanguage(prefData, languageCode);

        Serializer serializer = getConnector().serializer;
        serializer.send(null, new SelectFriendPack(
                new SelectFriendPack.Request(serializer.userId, profileData, prefData)));
    }

    /**
     * Unknown friend: the title is left as is and input is disabled. Removed friend: subtitle
     * possible_friend, input disabled. Online friend: status subtitle, input enabled, early
     * return. Offline friend: the status subtitle is replaced by offline, the typing timer is
     * stopped and input is disabled.
     */
    public final void updateActionBar() {
        Friend friend = getFriendRepository().getFriend(interlocutorId);
        if (friend != null) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                String name = friend.getName();
                if (name != null && !name.isEmpty()) {
                    ab.setTitle(name);
                } else {
                    ab.setTitle(R.string.no_info);
                }
            }
            if (friend.isRemoved()) {
                if (ab != null) {
                    ab.setSubtitle(R.string.possible_friend);
                }
            } else {
                if (ab != null) {
                    ab.setSubtitle(friend.getStatusRes());
                }

                if (friend.isOnline()) {
                    setInputEnabled(true);
                    return;
                }

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(R.string.offline);
                }
                if (typingTimer != null && typingTimer.running) {
                    typingTimer.running = false;
                }
            }
        }
        setInputEnabled(false);
    }

    /**
     * Applies extras from a share or search launch. Bundle.getLong yields 0 when "toUserId" is
     * absent, so extras without it put the screen back into search mode. Shared text is only
     * placed in the input field, not sent. Images are uploaded only when storage permission is
     * already granted; otherwise permission is requested and the images of this call are not
     * uploaded.
     */
    public final void handleShareIntent(Bundle extras) {
        if (extras != null) {
            interlocutorId = extras.getLong("toUserId");

            String shareText = extras.getString("shareText");
            if (shareText != null) {
                sendText.setText(shareText);
            }

            Uri shareImage = extras.getParcelable("shareImage");
            if (shareImage != null) {
                if (StoragePermissions.isGranted(this)) {
                    try {
                        if (imageLoader == null) {
                            imageLoader = new ImageFileLoader(this);
                        }

                        File file = imageLoader.load(shareImage);
                        uploadImage(file);
                    } catch (Exception e) {
                        Toaster.makeText(this, R.string.error_insert_image, Toast.LENGTH_LONG).show();
                    }
                } else {
                    StoragePermissions.request(this);
                }
            }

            ArrayList<Uri> shareImages = extras.getParcelableArrayList("shareImages");
            if (shareImages != null) {
                if (StoragePermissions.isGranted(this)) {
                    // Each image is loaded and uploaded on its own, so one failure shows a toast
                    // and the remaining images still go out.
                    for (Uri shareImageUri : shareImages) {
                        try {
                            if (imageLoader == null) {
                                imageLoader = new ImageFileLoader(this);
                            }

                            File file = imageLoader.load(shareImageUri);
                            uploadImage(file);
                        } catch (Exception e) {
                            Toaster.makeText(this, R.string.error_insert_image, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    StoragePermissions.request(this);
                }
            }

            // set interlocutor name and status before loading him
            // it will be rewrited when request to server will be finished
            Bundle extBundle = extras.getBundle("ext_search_bundle");
            // The preview title and online flag come from the launching screen and are shown until
            // updateActionBar runs with real data.
            if (extBundle != null) {
                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    ab.setTitle(extBundle.getString("name"));
                    ab.setSubtitle(extBundle.getInt("online") == 1 ? R.string.online : R.string.offline);
                }
            }
        }
    }

    /**
     * Does nothing while disconnected. With maxSearchAttempts 3, attempts 0, 1 and 2 each schedule
     * a delayed request, and the fourth call shows the dialog. The timer re-checks hasInterlocutor
     * because a reply may have arrived during the delay. OK resets the counter and asks again at
     * once; Cancel finishes the activity.
     */
    public final void searchInterlocutor() {
        if (getConnector().isConnected()) {
            if (searchAttempts++ < maxSearchAttempts) {
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!hasInterlocutor()) {
                            requestInterlocutor();
                        }
                    }
                }, getResources().getInteger(R.integer.request_user_timeout));
            } else {
               if (searchDialog == null || !searchDialog.isShowing()) {
                   searchDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.search_info)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            searchAttempts = 0;
                            requestInterlocutor();
                        })
                        .setNeutralButton(android.R.string.cancel, (dialog, which) -> finish())
                        .show();
                }
                if (!resumed) {
                    notifySearchInfo();
                }
            }
        }
    }

    /**
     * Tells the server that this user stops searching; callers send it only while no interlocutor
     * is set.
     */
    public final void endConversation() {
        Serializer serializer = getConnector().serializer;
        serializer.send(null, new UserEndPack(new UserEndPack.Request(serializer.userId)));
    }

    @Override
    public final void onBackPressed() {
        if (getCallingActivity() != null && getCallingActivity().getClassName().equals(ShareActivity.class.getName())) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
            if (!hasInterlocutor()) {
                endConversation();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        Toolbar tb = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(tb);

        // show the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.o();
            ab.show();
        }

        gender = SearchPrefs.getGender(this);
        age = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("age", 0);
        String language = Locale.getDefault().getLanguage();
        // A stored "lang" wins; otherwise the device language is used if listed, else "en".
        languageCode = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("lang", !LanguageList.languages.contains(language) ? "en" : language);

        searchGender = SearchPrefs.getSearchGender(this);
        searchAgeStart = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("search_age_start", 0);
        searchAgeEnd = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("search_age_end", 0);

        bindViews();

        adContainer = findViewById(R.id.adContainer);
        messageListView = findViewById(R.id.message_list_view);
        smileyButton = findViewById(R.id.smiley);
        sendText = findViewById(R.id.send_text);
        sendText.addTextChangedListener(this);
        sendButton = findViewById(R.id.send);
        photoButton = findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_view);

        sendTypingTimeout = getResources().getInteger(R.integer.send_typing_timeout);
        typingTimer = new TimeoutRunnable(getResources().getInteger(R.integer.receive_typing_timeout), this);
        maxSearchAttempts = getResources().getInteger(R.integer.max_search_user_timer_number);

        messageAdapter = new MessageAdapter(this, getChatState(), getConnector().serializer,
                ((ChatApplication) getApplication()).appLock, getFriendRepository());
        messageAdapter.listener = new CaptchaListener(this, 6);
        messageAdapter.showTimestamps = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("show_messages_timestamp", false);
        // automatically scroll to bottom of list view
        try {
            // Every data change scrolls the list to its last row, so new messages stay in view.
            messageAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    messageListView.setSelection(messageAdapter.getCount() - 1);
                }
            });
        } catch (Exception e) {}
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnScrollListener(new AdapterScrollListener(messageAdapter));

        // Registered under the key "chat", which onDestroy removes. Both callbacks post their work
        // with runOnUiThread before touching views.
        getChatState().transferManager.register("chat", new ChatHandler(false) {
            @Override
            public void onMessage(String messageId) {
                runOnUiThread(new MessageRunnable(2, ChatActivity.this, messageId));
            }

            @Override
            public void onUpdate() {
                runOnUiThread(() -> {
                    messageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(messageAdapter.getCount() - 1);
                });
            }
        });

        handleShareIntent(getIntent().getExtras());
        startChat();

        // Applies the keep-screen-on preference each time the screen is created, clearing the flag
        // when it is off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on",
                false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        photoResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ConversationCallback(this));
        reportResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new InterlocutorCallback(this, 1));
    }

    @Override
    public final void onDestroy() {
        getChatState().transferManager.handlers.remove("chat");
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        if (!hasInterlocutor()) {
            endConversation();
        }
        destroyAds();
        super.onDestroy();
    }

    /**
     * The dialog is shown only if it was built and offers at least one photo source; the choice
     * comes back through this activity's listener methods.
     */
    public void onInsertPhoto(View view) {
        PhotoSourceDialog dialog = new PhotoSourceDialog(this);
        dialog.listener = this;
        if (dialog.dialog != null && dialog.sources.size() > 0) {
            dialog.dialog.show();
        }
    }

    /**
     * Shown only when the dialog could be built; the chosen smiley comes back through this
     * activity's listener method.
     */
    public void onInsertSmile(View view) {
        SmileDialog smilesDialog = new SmileDialog(this);
        smilesDialog.listener = this;
        if (smilesDialog.dialog != null) {
            smilesDialog.dialog.show();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.remove_interlocutor: {
                OptionsDialog removeDialog = new OptionsDialog(this, getString(R.string.confirm_remove_friend));
                removeDialog.listener = new InterlocutorCallback(this, 0);
                if (removeDialog.dialog != null) {
                    removeDialog.dialog.show();
                }
                return true;
            }
            case R.id.report_and_remove_interlocutor: {
                OptionsDialog reportDialog = new OptionsDialog(this, getString(R.string.confirm_remove_and_report));
                reportDialog.listener = new InterlocutorCallback(this, 2);
                if (reportDialog.dialog != null) {
                    reportDialog.dialog.show();
                }
                return true;
            }
            case R.id.rename_interlocutor: {
                // onPrepareOptionsMenu shows rename only when the friend is in the store's friends
                // map, so the lookup finds a friend whenever the item is reachable.
                Friend friend = getFriendRepository().getFriend(interlocutorId);

                ReportDialog renameDialog = new ReportDialog(this, R.string.rename);
                renameDialog.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                renameDialog.setText(friend.getName());
                renameDialog.listener = new RenameListener(this, friend, 0);
                if (renameDialog.dialog != null) {
                    renameDialog.dialog.show();
                }
                return true;
            }
            case R.id.remove_conversation: {
                OptionsDialog dialog = new OptionsDialog(this, getString(R.string.confirm_remove_conversation));
                dialog.listener = new ConversationCallback(this);
                if (dialog.dialog != null) {
                    dialog.dialog.show();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pausing stops only the banner ad's scheduled task and connection; the view and executor are
     * kept, unlike in destroyReelAd.
     */
    @Override
    public final void onPause() {
        // stop connection
        if (reelAdView != null && reelAdView.type == AdType.BANNER) {
            if (reelAdView.scheduledTask != null) {
                reelAdView.scheduledTask.cancel(true);
                reelAdView.scheduledTask = null;
            }
            if (reelAdView.connector != null && reelAdView.connector.isConnected()) {
                reelAdView.connector.disconnect();
            }
        }

        super.onPause();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasInterlocutor = hasInterlocutor();
        Friend friend = getFriendRepository().getFriend(interlocutorId);
        boolean showInterlocutorOptions =
                hasInterlocutor && friend != null && !friend.isRemoved() && !friend.isProfileRemoved();
        if (hasInterlocutor && showInterlocutorOptions) {
            menu.findItem(R.id.rename_interlocutor)
                    .setVisible(getFriendRepository().friendStore.friends.containsKey(interlocutorId));
            menu.findItem(R.id.remove_conversation)
                    .setVisible(messageAdapter.getCount() > 0);
            menu.findItem(R.id.remove_interlocutor)
                    .setVisible(getConnector().isConnected());
            menu.findItem(R.id.report_and_remove_interlocutor).setVisible(getConnector().isConnected());
        } else if (hasInterlocutor) {
            menu.findItem(R.id.rename_interlocutor).setVisible(false);
            menu.findItem(R.id.remove_conversation).setVisible(false);
            menu.findItem(R.id.remove_interlocutor).setVisible(getConnector().isConnected());
            menu.findItem(R.id.report_and_remove_interlocutor).setVisible(false);
        } else {
            menu.findItem(R.id.rename_interlocutor).setVisible(false);
            menu.findItem(R.id.remove_conversation).setVisible(false);
            menu.findItem(R.id.remove_interlocutor).setVisible(false);
            menu.findItem(R.id.report_and_remove_interlocutor).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();

        MediatorRequest mediatorInfo = new MediatorRequest(this);
        mediatorInfo.mediatorId = getString(R.string.pelritor_mediator_id);
        mediatorInfo.deviceId = DeviceId.get();
        MediatorListener listener = new MediatorListener(this);

        String reelAdMediatorId = mediatorInfo.mediatorId;
        if (reelAdMediatorId == null || reelAdMediatorId.isEmpty()) {
            throw new IllegalArgumentException("UID isn't specified");
        }

        if (mediatorInfo.client == null) {
            mediatorInfo.client = new Connector(mediatorInfo.connectionFactory, new Connector.Reader(),
                    new Connector.Writer(new HostAddress("mediator.example", 8022),
                            new Connector.StartTask(), new Connector.SendTask()));
        }
        mediatorInfo.client.transport.handlers.register(GetMediatorPack.class,
                new MediatorPackHandler(listener, mediatorInfo.client));

        mediatorInfo.client.connectListener = new MediatorConnectListener(mediatorInfo, mediatorInfo.client);
        mediatorInfo.client.connect();
    }

    /**
     * Empty input is ignored, though whitespace-only text is still sent. The SendTextAction is
     * recorded with the transfer manager under the interlocutor before the text is sent, using the
     * same fresh message id, and the field is then cleared.
     */
    public void onSend(View view) {
        String textMessage = sendText.getText().toString();
        if (!textMessage.isEmpty()) {
            String messageId = UUID.randomUUID().toString();
            getChatState().transferManager.addAction(interlocutorId, new SendTextAction(
                    getConnector().serializer.userId, messageId, textMessage, 0));
            getConnector().serializer.sendText(interlocutorId, messageId, textMessage, new SendCallback(this));
            sendText.setText("");
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.length() > 0) {
            long currentTime = System.currentTimeMillis();
            if (lastTypingSentTime + sendTypingTimeout < currentTime) {
                lastTypingSentTime = currentTime;
                Serializer serializer = getConnector().serializer;
                serializer.send(null, new TextInputPack(
                        new TextInputPack.Request(serializer.userId, interlocutorId)));
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * When loadConversation returns false, the spinner is hidden and the list refreshed here; when
     * it returns true, the spinner is left visible.
     */
    public final void refreshMessages() {
        progressView.setVisibility(View.VISIBLE);
        if (!messageAdapter.loadConversation(interlocutorId)) {
            progressView.setVisibility(View.GONE);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from onCreate, onConnected and onNewIntent, so it must cope with being run again for
     * the same state.
     */
    public final void startChat() {
        // update gui and start chat
        if (hasInterlocutor()) {
            // update action bar header
            updateActionBar();
            // load messages history
            refreshMessages();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.search_interlocutor);
            }
            progressView.setVisibility(View.VISIBLE);
            setInputEnabled(false);
            // start search
            requestInterlocutor();
        }
    }

    public final boolean hasInterlocutor() {
        return interlocutorId != 0;
    }

    /**
     * Releases the reel ad first, then the banner; the container is emptied only when a banner was
     * present.
     */
    public final void destroyAds() {
        destroyReelAd();

        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;

            adContainer.removeAllViewsInLayout();
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu recompute which interlocutor actions are
     * shown.
     */
    public final void setInputEnabled(boolean enabled) {
        smileyButton.setEnabled(enabled);
        sendText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        photoButton.setEnabled(enabled);

        supportInvalidateOptionsMenu();
    }

    @Override
    public final void onMessage(long userId, String name) {
        if (userId != interlocutorId || !resumed) {
            notifyNewMessage(userId, name);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.abc_chat_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!hasInterlocutor()) {
            endConversation();
        }
        handleShareIntent(intent.getExtras());

        startChat();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (cameraImageUri == null && savedInstanceState.getString("sr_camera_image_uri") != null) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("sr_camera_image_uri"));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraImageUri != null) {
            outState.putString("sr_camera_image_uri", cameraImageUri.toString());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        cancelNotifications();
        cancelNotification((int) interlocutorId);
        messageAdapter.notifyDataSetChanged();
    }
}
