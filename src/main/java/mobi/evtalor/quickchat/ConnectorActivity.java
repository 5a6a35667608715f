/*
 * Base class for chat screens. It ties the activity lifecycle to the app-wide ChatClient, shows
 * the connection state in a status bar, and handles incoming packs that the session dispatcher
 * routes to it. onStart installs a RefreshListener on the friend storage, attaches a connectivity
 * receiver and registers one handler per pack type. Each handler forwards to a method that updates
 * the ChatRepository, FileStorage and TransferManager held by ChatApplication. The session goes
 * from OPENED, which sends HiPack with a persisted installation id, to hi, which stores the user
 * id, flushes queued packs and asks for friends. Texts and files are confirmed back to the sender,
 * file parts are checked with CRC32 and written to disk once all have arrived, and subclasses
 * react through empty hooks such as onConnected, onDataChanged and onUsersOnline.
 */
package mobi.evtalor.quickchat;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import mobi.evtalor.connector.android.client.ConnectivityReceiver;
import mobi.evtalor.quickchat.friend.model.Friend;
import mobi.evtalor.quickchat.handler.action.ReceiveFileAction;
import mobi.evtalor.quickchat.handler.action.ReceiveTextAction;

import ru.seldaren.anonchat.connector.pack.impl.DeleteFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.FileAcceptPack;
import ru.seldaren.anonchat.connector.pack.impl.FileConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.PingPack;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.TextInputPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.UserNetworkStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UserStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UsersOnlinePack;
import ru.seldaren.anonchat.connector.pack.impl.data.NetStatusData;

import unnamed.Pack;
import unnamed.PackHandler;
import unnamed.PackCallback;
import unnamed.FileStorage;
import unnamed.AssembleCallback;
import unnamed.DialogCancelListener;
import unnamed.ConnectClickListener;
import unnamed.ConnectivityHelper;
import unnamed.ConnectionListener;
import unnamed.ChatStateListener;
import unnamed.ConnectorHost;
import unnamed.DismissListener;
import unnamed.Envelope;
import unnamed.FileAssembleTask;
import unnamed.FileNameFormat;
import unnamed.FriendStorageProvider;
import unnamed.FriendsPackHandler;
import unnamed.FromUserAware;
import unnamed.InstallationId;
import unnamed.Notifier;
import unnamed.NotificationHelper;
import unnamed.PackData;
import unnamed.RefreshListener;
import unnamed.ScanCompletedListener;
import unnamed.Serializer;
import unnamed.StorageContext;
import unnamed.Toaster;
import unnamed.TransferManager;
import unnamed.TransferTask;
import unnamed.UpdateDialogListener;
import unnamed.ChatRepository;
import unnamed.ChatClient;
import unnamed.ConnectivityRunnable;
import unnamed.ConnectivityStateRunnable;

/**
 * Abstract, so each concrete screen supplies its own layout. The session and connectivity
 * callbacks and hi write to statusLayout, statusView and connectButton, so the subclass must call
 * bindViews before a connection starts.
 */
public abstract class ConnectorActivity extends AppCompatActivity implements ConnectorHost, FriendStorageProvider, ConnectionListener, ChatStateListener {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Bundle keys that record which blocking dialog was open when state was saved, so the
     * recreated activity can show it again.
     */
    private static final String KEY_RECOMMEND_TO_UPDATE_DIALOG = "sr_recommend_to_update_dialog";
    private static final String KEY_NEED_TO_UPDATE_DIALOG = "sr_need_to_update_dialog";
    private static final String KEY_BLOCKED_DIALOG = "sr_blocked_dialog";

    /**
     * Kept so the show methods can skip a second copy of a dialog already on screen, and so
     * onSaveInstanceState can find and dismiss them.
     */
    public AlertDialog blockedDialog;
    public AlertDialog needUpdateDialog;
    public AlertDialog recommendUpdateDialog;
    /**
     * Non-null only between onStart and onStop. The null check in onStart keeps the receiver from
     * being registered twice in one cycle.
     */
    public ConnectivityReceiver connectivityReceiver;

    /**
     * Status from the last HiPack response, with 0 meaning nothing pending. showPendingDialogs
     * turns 1 into a toast and resets it, turns 2, 3 and 4 into the recommend, need-update and
     * blocked dialogs, and requestFriends sends nothing while it is 3.
     */
    public int hiStatus = 0;

    /**
     * Connection status bar views, null until bindViews looks them up.
     */
    public LinearLayout statusLayout;
    public TextView statusView;
    public Button connectButton;

    /**
     * True between onResume and onPause.
     */
    public boolean resumed;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each dialog that is showing is flagged in the bundle and then dismissed, so no dialog
        // stays attached to a window that is going away. The flag lets the new instance build the
        // dialog again.
        if (recommendUpdateDialog != null && recommendUpdateDialog.isShowing()) {
            outState.putBoolean(KEY_RECOMMEND_TO_UPDATE_DIALOG, true);
            recommendUpdateDialog.dismiss();
        }
        if (needUpdateDialog != null && needUpdateDialog.isShowing()) {
            outState.putBoolean(KEY_NEED_TO_UPDATE_DIALOG, true);
            needUpdateDialog.dismiss();
        }
        if (blockedDialog != null && blockedDialog.isShowing()) {
            outState.putBoolean(KEY_BLOCKED_DIALOG, true);
            blockedDialog.dismiss();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean gives false for a missing key, so only dialogs flagged by onSaveInstanceState
        // come back.
        if (savedInstanceState.getBoolean(KEY_RECOMMEND_TO_UPDATE_DIALOG)) {
            showRecommendUpdateDialog();
        }
        if (savedInstanceState.getBoolean(KEY_NEED_TO_UPDATE_DIALOG)) {
            showNeedUpdateDialog();
        }
        if (savedInstanceState.getBoolean(KEY_BLOCKED_DIALOG)) {
            showBlockedDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaced on every start, so the shared friend storage reports refreshes and friend
        // status changes to the screen now in front.
        getFriendRepository().refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                ConnectorActivity.this.onDataChanged();
            }

            @Override
            public void onFriendNetworkStatus(int status, long friendId) {
                ConnectorActivity.this.onFriendNetworkStatus(status, friendId);
            }
        };
        // hiStatus is an instance field, so this only shows a dialog for a status that an earlier
        // hi response set on this same activity object.
        showPendingDialogs();
        ChatClient chatClient = getConnector();
        // Registering on each start points chatClient.host and the chat listener at this activity,
        // so pack handlers call into the visible screen.
        registerPackHandlers(getConnector());
        // Attached once per start/stop cycle. onStop unregisters the receiver and clears the field
        // so the next start builds a new one.
        if (connectivityReceiver == null) {
            ConnectivityHelper.attach(chatClient);
            connectivityReceiver = new ConnectivityReceiver(chatClient);
            // The receiver wraps the same client and is fed the system connectivity-change
            // broadcast.
            this.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            this.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onConnectivityChanged(ConnectionListener.ConnectivityState state) {
        // NO_NETWORK uses the view fields directly and needs bindViews() to have run.
        switch (state) {
            case DISCONNECTED:
                runOnUiThread(new ConnectivityRunnable(this, 9));
                break;
            case CONNECT_FAILED:
                runOnUiThread(new ConnectivityStateRunnable(this, 10));
                break;
            case NO_NETWORK:
                // Unlike the two cases above, which post to the UI thread, this branch touches the
                // views on the calling thread. The connect button is hidden and subclasses learn
                // of the loss through onDisconnected.
                statusLayout.setVisibility(View.VISIBLE);
                statusView.setText(R.string.no_internet);
                connectButton.setVisibility(View.GONE);
                onDisconnected();
                break;
        }
    }

    @Override
    public final void onSessionStateChanged(ConnectionListener.SessionState state) {
        // CONNECTING registers the handlers again before connecting, so they are in place when the
        // handshake answer arrives.
        switch (state) {
            case CONNECTING:
                registerPackHandlers(getConnector());
                statusLayout.setVisibility(View.VISIBLE);
                statusView.setText(R.string.connection_to_server);
                connectButton.setVisibility(View.GONE);
                break;
            case CONNECTED:
                // The bar is hidden before subclasses get onConnected.
                statusView.setText(R.string.connected);
                statusLayout.setVisibility(View.GONE);
                onConnected();
                break;
            case OPENED:
                // Installation id is cached once and persisted in the app's files dir
                String identifier;
                // Locking on the class keeps two callers that reach OPENED together from both
                // creating or reading the file. The first one fills cachedId and the later ones
                // reuse it.
                synchronized (InstallationId.class) {
                    if (InstallationId.cachedId == null) {
                        File file = new File(getFilesDir(), "installation");
                        try {
                            // A random UUID is written only when the file is absent, so the same
                            // id is sent on every launch. The value is then read back through
                            // readFile rather than taken from the generated string.
                            if (!file.exists()) {
                                String id = UUID.randomUUID().toString();
                                FileOutputStream output = new FileOutputStream(file);
                                output.write(id.getBytes());
                                output.close();
                            }
                            InstallationId.cachedId = InstallationId.readFile(file);
                        } catch (Exception e) {
                            // An I/O failure is rethrown unchecked, so HiPack is never sent
                            // without an identifier.
                            throw new RuntimeException(e);
                        }
                    }
                    identifier = InstallationId.cachedId;
                }
                // The client code and version code are narrowed to byte and short for the request,
                // so larger values wrap. For example, a version code of 40000 becomes 40000 -
                // 65536 = -25536.
                byte clientCode = (byte) getResources().getInteger(R.integer.client_code);
                short version = (short) ((ChatApplication) getApplication()).appVersionCode;
                // Sent with sendDirect and a null callback. The server's answer comes back as a
                // HiPack response, which the handler registered under 2 passes to hi.
                getConnector().serializer.sendDirect(null, new HiPack(new HiPack.Request(identifier, clientCode, version)));
                break;
        }
    }

    /**
     * Hook reached through the RefreshListener installed in onStart when friendNetworkStatus
     * changes a friend's state. It is empty here for subclasses to override.
     */
    public void onFriendNetworkStatus(int status, long friendId) {
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only request code 3 is handled, and its toast names storage. From TIRAMISU on, one
        // granted result is enough; older versions need the first two results granted. For
        // example, on an older device the results {GRANTED, DENIED} show the toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted;
        switch (requestCode) {
            case 3:
                granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED :
                        grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    Toaster.makeText(this, R.string.no_permission_storage, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points the client and the chat state back at this activity and binds one handler per pack
     * type number. Each anonymous handler only forwards its Envelope to a method here, so every
     * number must stay paired with the pack types named in its generic arguments.
     */
    public final void registerPackHandlers(ChatClient chatClient) {
        chatClient.host = this;
        getChatState().chatListener = this;
        chatClient.session.dispatcher.register(1, new PackHandler<Void, PingPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.pong(envelope);
            }
        });
        chatClient.session.dispatcher.register(2, new PackHandler<Void, HiPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.hi(envelope);
            }
        });
        chatClient.session.dispatcher.register(16, new PackHandler<Void, UsersOnlinePack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onlineUsers(envelope);
            }
        });
        chatClient.session.dispatcher.register(15, new PackHandler<Void, UserNetworkStatusPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.friendNetworkStatus(envelope);
            }
        });
        chatClient.session.dispatcher.register(3, new PackHandler<Void, SelectFriendPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onSelectFriend(envelope);
            }
        });
        chatClient.session.dispatcher.register(14, new PackHandler<Void, DeleteFriendPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.deleteFriend(envelope);
            }
        });
        chatClient.session.dispatcher.register(4, new PackHandler<Void, TextInputPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onTextInput(envelope);
            }
        });
        chatClient.session.dispatcher.register(18, new PackHandler<Void, UserStatusPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.userStatus(envelope);
            }
        });
        chatClient.session.dispatcher.register(5, new PackHandler<TextPack.Request, TextPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onText(envelope);
            }
        });
        // Confirmation packs carry only a request, so their response type is Void and the handler
        // reads envelope.request.
        chatClient.session.dispatcher.register(6, new PackHandler<TextConfirmPack.Request, Void>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onTextConfirm(envelope);
            }
        });
        chatClient.session.dispatcher.register(7, new PackHandler<FilePack.Request, FilePack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onFile(envelope);
            }
        });
        chatClient.session.dispatcher.register(8, new PackHandler<FileConfirmPack.Request, Void>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onFileConfirm(envelope);
            }
        });
        chatClient.session.dispatcher.register(9, new PackHandler<FileAcceptPack.Request, Void>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onFileAccept(envelope);
            }
        });
        chatClient.session.dispatcher.register(10, new PackHandler<FileItemPack.Request, FileItemPack.Response>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onFileItem(envelope);
            }
        });
        chatClient.session.dispatcher.register(11, new PackHandler<FileItemConfirmPack.Request, Void>() {
            @Override
            public final void handle(Envelope envelope) {
                ConnectorActivity.this.onFileItemConfirm(envelope);
            }
        });
    }

    /**
     * Handlers
     */

    public void onFriendSelected(long friendId) {
    }

    /**
     * Answers a ping response with a new PingPack carrying the current user id. Nothing in the
     * envelope is read.
     */
    private void pong(Envelope envelope) {
        Serializer serializer = getConnector().serializer;
        serializer.send(null, new PingPack(new PingPack.Request(serializer.userId)));
    }

    /**
     * Completes the handshake that HiPack starts. The status kept in hiStatus later picks
     * the dialog in showPendingDialogs, and 3 also stops the friends request.
     */
    private void hi(Envelope envelope) {
        // The status is stored first so the showPendingDialogs call at the end can pick its dialog
        // or toast.
        HiPack.Response hiResponse = (HiPack.Response) envelope.response;
        hiStatus = hiResponse.getStatus();
        // The user id goes to both the chat state and the serializer: incoming handlers compare
        // addresses against chatRepo.userId, while outgoing packs are built from
        // serializer.userId.
        getChatState().userId = hiResponse.getUserId();
        Serializer serializer = getConnector().serializer;
        serializer.userId = hiResponse.getUserId();
        // Resend packs queued before the session was established, now with the known user id
        Iterator<Map.Entry<Pack, PackCallback>> iterator = serializer.pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Pack, PackCallback> entry = iterator.next();
            Pack key = entry.getKey();
            PackCallback value = entry.getValue();
            // Only requests that implement FromUserAware get the new id patched in; the others are
            // resent exactly as they were queued.
            PackData data = (PackData) key.request;
            if (data instanceof FromUserAware) {
                ((FromUserAware) data).setFromUserId(serializer.userId);
            }
            serializer.sendDirect(value, key);
            // Removing through the iterator is the one way to shrink the map during this loop
            // without a ConcurrentModificationException, and it leaves pending empty afterwards.
            iterator.remove();
        }
        // Like the CONNECTED case, this writes to the status views, so bindViews must have run
        // before the hi answer arrives.
        statusView.setText(R.string.connected);
        statusLayout.setVisibility(View.GONE);
        // Friends are requested before the dialogs are shown. When the status is 3, requestFriends
        // returns without sending.
        requestFriends();
        showPendingDialogs();
    }

    private void onlineUsers(Envelope envelope) {
        UsersOnlinePack.Response response = (UsersOnlinePack.Response) envelope.response;
        onUsersOnline(response.getCount());
    }

    public void onUsersOnline(int usersOnline) {
    }

    /**
     * Changes a friend only when the reported status differs from the stored one. A missing status
     * payload or an unknown sender is ignored.
     */
    private void friendNetworkStatus(Envelope envelope) {
        UserNetworkStatusPack.Response response = (UserNetworkStatusPack.Response) envelope.response;
        long fromUserId = response.getFromUserId();
        NetStatusData data = response.getNetStatusData();
        if (data != null) {
            byte status = data.getStatus();
            long date = data.getLastVisitDate();
            FileStorage repo = getFriendRepository();
            Friend friend = repo.friendStore.get(fromUserId);
            // Status 0 marks the friend offline and 1 marks it online. Any other byte leaves the
            // friend unchanged but still reaches the listener, because the listener call sits
            // after the switch.
            if (friend != null && friend.getNetworkStatus() != status) {
                switch (status) {
                    case 0:
                        friend.offline();
                        // Only the offline branch saves, and only when a positive last-visit date
                        // came with it. Going online is kept in memory only.
                        if (date > 0) {
                            friend.setLastVisitDate(date);
                            repo.save();
                        }
                        break;
                    case 1:
                        friend.online();
                        break;
                }
                RefreshListener listener = repo.refreshListener;
                if (listener != null) {
                    listener.onFriendNetworkStatus(status, fromUserId);
                }
            }
        }
    }

    public void onSelectFriend(Envelope envelope) {
    }

    /**
     * One pack type reports both sides of a removal. When this user deleted someone, the chat is
     * cancelled, its file is erased and the friend entry is dropped. When someone deleted this
     * user, the friend is only flagged as removed and the chat file stays. A pack whose from and
     * to ids are equal matches neither branch.
     */
    private void deleteFriend(Envelope envelope) {
        long userId = getConnector().serializer.userId;
        DeleteFriendPack.Response response = (DeleteFriendPack.Response) envelope.response;
        long fromUserId = response.getFromUserId();
        long toUserId = response.getToUserId();
        if (userId == fromUserId && userId != toUserId) {
            TransferManager manager = getChatState().transferManager;
            // A running transfer task for that chat is taken out of the map and cancelled before
            // its chat file is deleted.
            TransferTask task = manager.chats.remove(toUserId);
            if (task != null) {
                task.cancel();
            }
            // The chat file name comes from FileNameFormat with the "cht-" prefix and the friend
            // id, inside the transfer manager's directory.
            File chatFile = new File(manager.directory, FileNameFormat.format("cht-", toUserId));
            if (chatFile.exists()) {
                chatFile.delete();
            }
            FileStorage repo = getFriendRepository();
            // The id is boxed so the removal matches it as an object key.
            repo.friendStore.friends.remove(Long.valueOf(toUserId));
            repo.save();
            RefreshListener listener = repo.refreshListener;
            if (listener != null) {
                listener.onRefresh();
            }
        }
        if (userId != fromUserId && userId == toUserId) {
            FileStorage repo = getFriendRepository();
            Friend friend = repo.friendStore.get(fromUserId);
            // The isRemoved check stops a repeated pack from saving and refreshing a second time.
            if (friend != null && !friend.isRemoved()) {
                friend.setRemoved(true);
                repo.save();
                RefreshListener listener = repo.refreshListener;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
    }

    public void onTextInput(Envelope envelope) {
    }

    /**
     * Only status 1 is acted on. Unlike hiStatus 4 it is not stored, so showPendingDialogs will
     * not show the blocked dialog again from it.
     */
    private void userStatus(Envelope envelope) {
        UserStatusPack.Response response = (UserStatusPack.Response) envelope.response;
        if (response.getStatus() == 1) {
            showBlockedDialog();
        }
    }

    /**
     * One envelope can hold two independent parts: a request that is a text addressed to this
     * user, and a response about a text this user sent. Both are checked separately.
     */
    private void onText(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        TextPack.Request request = (TextPack.Request) envelope.request;
        TextPack.Response response = (TextPack.Response) envelope.response;
        // A text counts as incoming only when it comes from someone else, is addressed to this
        // user and has a pack id. For example, with userId 7, from 12 and to 7 passes, while from
        // 7 and to 12 does not.
        if (chatRepo.userId != request.getFromUserId() && chatRepo.userId == request.getToUserId() && request.getPackId() != null) {
            long fromUserId = request.getFromUserId();
            String text = request.getText() != null ? request.getText() : "";
            // The unread mark and the onMessage callback depend on addAction returning true, but
            // the confirmation below is sent either way. A repeated pack is therefore still
            // acknowledged.
            if (chatRepo.transferManager.addAction(fromUserId, new ReceiveTextAction(fromUserId, request.getPackId(), text))) {
                chatRepo.friendStore.markNewMessage(fromUserId);
                Friend friend = chatRepo.friendStore.get(fromUserId);
                if (friend != null) {
                    String name = friend.getName();
                    // A null or empty friend name falls back to chatRepo.defaultName.
                    chatRepo.chatListener.onMessage(fromUserId, name == null || name.isEmpty() ? chatRepo.defaultName : name);
                }
            }
            Serializer serializer = chatRepo.serializer;
            String packId = request.getPackId();
            // TextConfirmPack is the type that onTextConfirm handles. There it sets message status
            // 3 for this pack id under the pack's from user.
            serializer.send(null, new TextConfirmPack(new TextConfirmPack.Request(serializer.userId, fromUserId, packId)));
        }
        if (chatRepo.userId == response.getFromUserId() && chatRepo.userId != response.getToUserId() && response.getPackId() != null) {
            // When the response reports a text this user sent to someone else, that chat's message
            // gets status 2.
            chatRepo.transferManager.setMessageStatus(response.getToUserId(), response.getPackId(), 2);
        }
    }

    private void onTextConfirm(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        TextConfirmPack.Request request = (TextConfirmPack.Request) envelope.request;
        // The message is looked up by the confirming user's id and the pack id, and its status is
        // set to 3.
        chatRepo.transferManager.setMessageStatus(request.getFromUserId(), request.getPackId(), 3);
    }

    private void onFile(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        FilePack.Request request = (FilePack.Request) envelope.request;
        FilePack.Response response = (FilePack.Response) envelope.response;
        // On top of the addressing checks used for texts, a file must announce at least one part.
        // A part count of 0 is ignored and gets no FileConfirmPack.
        if (chatRepo.userId != request.getFromUserId() && chatRepo.userId == request.getToUserId() && request.getPackId() != null && request.getPartCount() > 0) {
            long fromUserId = request.getFromUserId();
            StorageContext storage = chatRepo.storage;
            File directory;
            // The save_to_gallery preference picks the folder. When it is off, files go to the
            // app's external Pictures folder, or to a Pictures folder under internal storage when
            // getExternalFilesDir returns null. When it is on, they go to a named subfolder of the
            // shared Pictures directory.
            if (!PreferenceManager.getDefaultSharedPreferences(storage.context).getBoolean("save_to_gallery", false)) {
                directory = storage.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (directory == null) {
                    directory = new File(storage.context.getFilesDir(), Environment.DIRECTORY_PICTURES);
                }
            } else {
                directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        storage.context.getString(R.string.receive_file_folder));
            }
            // Only the last path segment of the sender's file name is used
            String path = new File(directory, new File(request.getFileName()).getName()).getAbsolutePath();
            // As with texts, the unread mark and onMessage depend on addAction returning true,
            // while the confirm is sent regardless.
            if (chatRepo.transferManager.addAction(fromUserId, new ReceiveFileAction(fromUserId, request.getPackId(), path, request.getPartCount()))) {
                chatRepo.friendStore.markNewMessage(fromUserId);
                Friend friend = chatRepo.friendStore.get(fromUserId);
                if (friend != null) {
                    String name = friend.getName();
                    chatRepo.chatListener.onMessage(fromUserId, name == null || name.isEmpty() ? chatRepo.defaultName : name);
                }
            }
            Serializer serializer = chatRepo.serializer;
            String packId = request.getPackId();
            serializer.send(null, new FileConfirmPack(new FileConfirmPack.Request(serializer.userId, fromUserId, packId)));
        }
        if (chatRepo.userId == response.getFromUserId() && response.getPackId() != null) {
            chatRepo.transferManager.setMessageStatus(response.getToUserId(), response.getPackId(), 2);
        }
    }

    private void onFileConfirm(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        FileConfirmPack.Request request = (FileConfirmPack.Request) envelope.request;
        chatRepo.transferManager.setMessageStatus(request.getFromUserId(), request.getPackId(), 3);
    }

    /**
     * Acts only on transfers that still have an outgoing entry with a path. An accept sets file
     * status 1 and starts FileAssembleTask, whose AssembleCallback carries the recipient and pack
     * id. A refusal sets file status 2.
     */
    private void onFileAccept(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        FileAcceptPack.Request request = (FileAcceptPack.Request) envelope.request;
        long fromUserId = request.getFromUserId();
        String packId = request.getPackId();
        if (chatRepo.itemStorage.outgoing(packId).path != null) {
            if (request.isAccepted()) {
                chatRepo.transferManager.setFileStatus(fromUserId, packId, 1);
                FileAssembleTask task = new FileAssembleTask(chatRepo.itemStorage, packId);
                task.callback = new AssembleCallback(chatRepo, fromUserId, packId);
                task.execute();
            } else {
                chatRepo.transferManager.setFileStatus(fromUserId, packId, 2);
            }
        }
    }

    private void onFileItem(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        FileItemPack.Request request = (FileItemPack.Request) envelope.request;
        FileItemPack.Response response = (FileItemPack.Response) envelope.response;
        if (chatRepo.userId != request.getFromUserId() && chatRepo.userId == request.getToUserId() && request.getPackId() != null && request.getData() != null) {
            long fromUserId = request.getFromUserId();
            String packId = request.getPackId();
            byte[] data = request.getData();
            // Feeding the CRC32 one byte at a time from the stream gives the same value as
            // crc.update(data). That value is compared with the checksum sent in the pack.
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            CRC32 crc = new CRC32();
            while (true) {
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                crc.update(read);
            }
            boolean valid;
            short partIndex = request.getIndex();
            // A part is stored only if its index lies in 0 to partCount-1 and its checksum
            // matches. For example, with partCount 4, index 4 is rejected just like a bad
            // checksum.
            boolean inRange = partIndex >= 0 && partIndex < chatRepo.itemStorage.incoming(packId).partCount;
            if (inRange && crc.getValue() == request.getCrc()) {
                chatRepo.itemStorage.incoming(packId).parts.put(request.getIndex(), data);
                chatRepo.transferManager.setFileProgress(fromUserId, packId, null, request.getIndex(), false);
                valid = true;
            } else {
                // Each rejected part adds one failure. Once failures exceed maxRetries, the
                // incoming entry is dropped and no confirm is sent for this part; with maxRetries
                // 3, that happens on the fourth bad part.
                chatRepo.itemStorage.incoming(packId).failures++;
                if (chatRepo.itemStorage.incoming(packId).failures > chatRepo.maxRetries) {
                    chatRepo.itemStorage.removeIncoming(packId);
                    return;
                }
                valid = false;
            }
            Serializer serializer = chatRepo.serializer;
            short index = request.getIndex();
            // The confirm carries the part index and whether it was accepted. The sender's
            // onFileItemConfirm then moves to the next part or resends this one.
            serializer.send(null, new FileItemConfirmPack(new FileItemConfirmPack.Request(serializer.userId,
                    fromUserId, packId, index, valid)));
            // All parts received: write them out in order
            if (chatRepo.itemStorage.incoming(packId).parts.size() == chatRepo.itemStorage.incoming(packId).partCount) {
                File file = new File(chatRepo.itemStorage.incoming(packId).path);
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    boolean exists = parentFile.exists();
                    // Writing only starts when the parent directory already exists or mkdirs
                    // succeeds. Either way, unless the write fails, file status 3 is set and the
                    // incoming entry is removed below.
                    if (exists || parentFile.mkdirs()) {
                        SparseArray parts = chatRepo.itemStorage.incoming(packId).parts;
                        OutputStream output = null;
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            output = new FileOutputStream(file);
                            // Parts are keyed by index, so reading keys 0 to size-1 writes them in
                            // order. A missing key throws and ends the loop through the catch, which
                            // sets the error status.
                            for (int i = 0; i < parts.size(); i++) {
                                byte[] part = (byte[]) parts.get(i);
                                if (part == null) {
                                    throw new IOException("Missing file part " + i);
                                }
                                output.write(part);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A file not written whole is no received picture: the transfer ends
                            // with the error status.
                            chatRepo.transferManager.setFileStatus(fromUserId, packId, 5);
                            chatRepo.itemStorage.removeIncoming(packId);
                            return;
                        } finally {
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        StorageContext storage = chatRepo.storage;
                        // With save_to_gallery on, the finished file is passed to the media
                        // scanner along with a MIME type looked up from its extension.
                        // getMimeTypeFromExtension returns null for an unknown extension.
                        if (PreferenceManager.getDefaultSharedPreferences(storage.context)
                                .getBoolean("save_to_gallery", false)) {
                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            MediaScannerConnection.scanFile(storage.context, new String[]{file.getAbsolutePath()},
                                    new String[]{mimeType}, new ScanCompletedListener());
                        }
                        // onFileDone runs only when the parent folder could be used and the write
                        // did not fail.
                        chatRepo.onFileDone(fromUserId, packId, file.getAbsolutePath());
                    }
                }
                chatRepo.transferManager.setFileStatus(fromUserId, packId, 3);
                chatRepo.itemStorage.removeIncoming(packId);
            }
        }
        // When the response reports a part this user sent to someone else, that message gets
        // status 2, as in onText.
        if (chatRepo.userId == response.getFromUserId() && chatRepo.userId != response.getToUserId() && response.getPackId() != null) {
            chatRepo.transferManager.setMessageStatus(response.getToUserId(), response.getPackId(), 2);
        }
    }

    /**
     * Drives an outgoing transfer one part at a time. A success moves to the next index and a
     * failure resends the same index. The transfer ends when the next index reaches the number of
     * stored parts, or when failures pass maxRetries.
     */
    private void onFileItemConfirm(Envelope envelope) {
        ChatRepository chatRepo = getChatState();
        FileItemConfirmPack.Request request = (FileItemConfirmPack.Request) envelope.request;
        long fromUserId = request.getFromUserId();
        String packId = request.getPackId();
        if (chatRepo.itemStorage.outgoing(packId).path != null) {
            int index = request.getIndex();
            if (request.isSuccess()) {
                index++;
                // For example, with 3 stored parts, a success for index 2 gives index 3, which is
                // not below 3. The file gets status 4, the message gets status 3, onFileDone runs
                // and the outgoing entry is removed.
                if (chatRepo.itemStorage.outgoing(packId).parts.size() <= index) {
                    String path = chatRepo.itemStorage.outgoing(packId).path;
                    chatRepo.transferManager.setFileStatus(fromUserId, packId, 4);
                    chatRepo.transferManager.setMessageStatus(fromUserId, packId, 3);
                    chatRepo.onFileDone(fromUserId, packId, path);
                    chatRepo.itemStorage.removeOutgoing(packId);
                    return;
                }
            } else {
                // The count is checked before it is incremented. Starting from 0 with maxRetries
                // 2, the part is resent after the first three failures and the transfer ends with
                // status 5 on the fourth.
                if (chatRepo.itemStorage.outgoing(packId).failures > chatRepo.maxRetries) {
                    chatRepo.transferManager.setFileStatus(fromUserId, packId, 5);
                    chatRepo.itemStorage.removeOutgoing(packId);
                    return;
                }
                chatRepo.itemStorage.outgoing(packId).failures++;
            }
            chatRepo.sendFileItem(index, fromUserId, packId);
            // Progress is updated after the part is sent, with the true flag, unlike the incoming
            // side in onFileItem which passes false.
            chatRepo.transferManager.setFileProgress(fromUserId, packId, null, index, true);
        }
    }

    /**
     * Actions
     */

    public final void showRecommendUpdateDialog() {
        // The isShowing check keeps a second copy from stacking when both onStart and hi call
        // showPendingDialogs. The dialog is not cancelable, so a button must be pressed.
        if (recommendUpdateDialog != null && recommendUpdateDialog.isShowing()) {
            return;
        }
        recommendUpdateDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.recommend_to_update)
                .setPositiveButton(android.R.string.ok, new UpdateDialogListener(this, 0))
                .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this, 1))
                .show();
    }

    public final void showNeedUpdateDialog() {
        if (needUpdateDialog != null && needUpdateDialog.isShowing()) {
            return;
        }
        // Offers only an OK button, unlike the recommend dialog, which also has cancel.
        needUpdateDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.need_to_update)
                .setPositiveButton(android.R.string.ok, new UpdateDialogListener(this, 1))
                .show();
    }

    public final void showBlockedDialog() {
        // Same guard as the update dialogs. This dialog is also reached from userStatus,
        // independently of hiStatus.
        if (blockedDialog != null && blockedDialog.isShowing()) {
            return;
        }
        blockedDialog = new AlertDialog.Builder(ConnectorActivity.this)
                .setCancelable(false)
                .setMessage(R.string.blocked)
                .setPositiveButton(android.R.string.ok, new DismissListener(0))
                .show();
    }

    public final void showPendingDialogs() {
        // Status 1 shows a toast once and resets it. Statuses 2 to 4 are not reset here, so every
        // later onStart or hi shows their dialog again.
        switch (hiStatus) {
            case 1:
                Toaster.makeText(this, R.string.new_update, Toast.LENGTH_LONG).show();
                hiStatus = 0;
                break;
            case 2:
                showRecommendUpdateDialog();
                break;
            case 3:
                showNeedUpdateDialog();
                break;
            case 4:
                showBlockedDialog();
                break;
        }
    }

    public final void bindViews() {
        // findViewById needs the subclass's content view, so this must run after setContentView.
        // The connection callbacks and hi use these fields.
        statusLayout = findViewById(R.id.status_connection_layout);
        statusView = findViewById(R.id.status_connection_view);
        connectButton = findViewById(R.id.connect_button);
        connectButton.setOnClickListener(new ConnectClickListener(this, 1));
    }

    public void requestFriends() {
        // The friends-list handler is registered just before the request goes out, with the
        // current user id. Nothing is sent while the hi status is 3, the status that shows the
        // need-update dialog.
        if (hiStatus != 3) {
            getConnector().session.dispatcher.register(13, new FriendsPackHandler(this));
            Serializer serializer = getConnector().serializer;
            serializer.send(null, new GetFriendsPack(new GetFriendsPack.Request(serializer.userId)));
        }
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onDataChanged() {
    }

    public void reloadData() {
        getFriendRepository().reload();
    }

    public final void cancelNotification(int id) {
        ((ChatApplication) getApplication()).notifier.notificationManager.cancel(id);
    }

    public final void cancelNotifications() {
        Notifier notifier = ((ChatApplication) getApplication()).notifier;
        // Clears the two fixed ids used by notifyNewUser (1) and notifySearchInfo (2). Message
        // notifications use the friend id and are left alone.
        notifier.notificationManager.cancel(1);
        notifier.notificationManager.cancel(2);
    }

    public final void notifyNewUser(long userId, String userName) {
        Notifier notifier = ((ChatApplication) getApplication()).notifier;
        int notificationStatus = NotificationHelper.check(notifier.context, notifier.generalChannel);
        // A check result of 1 skips the notification, and any other result is passed on to
        // buildNotification. Intent equality ignores extras, so the time-based action keeps
        // intents for different users from comparing equal and keeps the toUserId extra.
        if (notificationStatus != 1) {
            String title = notifier.context.getString(R.string.new_user, userName);
            Intent intent = new Intent(notifier.context, ChatActivity.class);
            intent.putExtra("toUserId", userId);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            notifier.notificationManager.notify(1, notifier.buildNotification(notificationStatus, title, intent, notifier.generalChannel));
        }
    }

    public final void notifySearchInfo() {
        Notifier notifier = ((ChatApplication) getApplication()).notifier;
        int notificationStatus = NotificationHelper.check(notifier.context, notifier.generalChannel);
        if (notificationStatus != 1) {
            String title = notifier.context.getString(R.string.search_info);
            Intent intent = new Intent(notifier.context, ChatActivity.class);
            notifier.notificationManager.notify(2, notifier.buildNotification(notificationStatus, title, intent, notifier.generalChannel));
        }
    }

    public final void notifyNewMessage(long userId, String userName) {
        Notifier notifier = ((ChatApplication) getApplication()).notifier;
        int notificationStatus = NotificationHelper.check(notifier.context, notifier.messageChannel);
        if (notificationStatus != 1) {
            String title = notifier.context.getString(R.string.new_message, userName);
            Intent intent = new Intent(notifier.context, ChatActivity.class);
            intent.putExtra("toUserId", userId);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            // The notification id is the friend id cast to int, so each friend keeps a single
            // message notification that the next message replaces.
            notifier.notificationManager.notify((int) userId, notifier.buildNotification(notificationStatus, title, intent, notifier.messageChannel));
        }
    }

    public final void openPlayStore() {
        // The market scheme is tried first. If no installed app can open it, startActivity throws
        // and the catch opens the same package id on the store's web page instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(getPackageName()).toString())));
        }
    }

    @Override
    public final ChatClient getConnector() {
        // The client, friend storage and chat state all live on ChatApplication. Every screen
        // therefore works on the same objects, and their state outlives any single activity.
        return ((ChatApplication) getApplication()).chatClient;
    }

    @Override
    public final FileStorage getFriendRepository() {
        return ((ChatApplication) getApplication()).fileStorage;
    }

    public final ChatRepository getChatState() {
        return ((ChatApplication) getApplication()).chatRepository;
    }
}
