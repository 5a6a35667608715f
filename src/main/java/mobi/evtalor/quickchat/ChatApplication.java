/*
 * Builds the app-wide objects once per process and keeps them in public fields, which activities
 * reach by casting getApplication(). The chat client is assembled from a connection factory, a
 * serializer and a session adapter set up with the host and port resources. The repository then
 * shares the client's connection along with the file storage and lock.
 */
package mobi.evtalor.quickchat;

import android.app.Application;
import android.content.pm.PackageManager;

import unnamed.AppLock;
import unnamed.ChatClient;
import unnamed.ChatRepository;
import unnamed.ConnectionFactory;
import unnamed.FileStorage;
import unnamed.MessageCodec;
import unnamed.Notifier;
import unnamed.ResendExecutor;
import unnamed.Serializer;
import unnamed.SessionAdapter;
import unnamed.TokenStore;

public class ChatApplication extends Application {

    public int appVersionCode;
    public AppLock appLock;
    public FileStorage fileStorage;
    public Notifier notifier;
    public ChatClient chatClient;
    public ChatRepository chatRepository;
    public ResendExecutor resendExecutor;

    @Override
    public final void onCreate() {

        super.onCreate();

        // If the package lookup throws NameNotFoundException, the catch leaves this at 0, so
        // appVersionCode becomes 0.
        int version = 0;
        try {

            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {

        }

        this.appVersionCode = version;
        this.appLock = new AppLock();
        this.fileStorage = new FileStorage(getFilesDir());
        this.notifier = new Notifier(this);

        ConnectionFactory connectionFactory = new ConnectionFactory(this);
        Serializer serializer = new Serializer();


        MessageCodec codec = new MessageCodec();

        TokenStore tokenStore = new TokenStore();

        SessionAdapter adapter = new SessionAdapter(
                getString(R.string.host),
                getResources().getInteger(R.integer.port),
                codec, tokenStore);
        this.chatClient = new ChatClient(connectionFactory, serializer, adapter);

        // This must run after chatClient, fileStorage and appLock are assigned, because it reads
        // all three.
        this.chatRepository = new ChatRepository(this, this.chatClient.getConnection(), this.fileStorage, this.appLock);

        this.resendExecutor = new ResendExecutor(this.getResources().getInteger(R.integer.resender_executors));
    }
}
