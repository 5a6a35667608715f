/*
 * Tests sending and receiving a picture between the app's chat screen and a second client, Peer,
 * paired through a real ChatServer. The peer's received map is keyed by pack id: 7 is an offer, 8
 * a confirm of an offer, 9 an accept or reject, 10 a part and 11 a part confirm. setUp has an
 * order: server, peer, file storage loaded, storage permissions, chat screen, pairing, and finally
 * the app's user id. The helpers play the peer's side by building packs and sending them through
 * the peer's serializer. Each test reads the message row the adapter builds, following its status
 * text and numeric state.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import ru.seldaren.anonchat.connector.pack.impl.FileAcceptPack;
import ru.seldaren.anonchat.connector.pack.impl.FileConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import unnamed.Envelope;
import unnamed.MessageStateHolder;
import unnamed.Peer;
import unnamed.Serializer;
import unnamed.StoragePermissions;

/** Sending and receiving a picture, the app's user paired with a second device. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    /**
     * Started in setUp on the app's port and stopped in tearDown.
     */
    final ChatServer server = new ChatServer();
    ChatApplication app;
    Peer peer;
    /**
     * The peer's serializer, used to send packs to the app as if from the other device.
     */
    Serializer peerSends;
    /**
     * Read only after pairing, since it is the app's user id addressed by every pack the peer
     * sends.
     */
    long me;
    ChatActivity chat;
    /**
     * Built anew for each test instance; one test truncates it to 5000 bytes, which sendPart then
     * slices.
     */
    byte[] picture = jpeg(1024, 768);

    @Before
    public void setUp() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.port);
        server.start(port);
        peer = new Peer(port).online();
        peerSends = peer.client.serializer;
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        // File storage must finish loading before the chat screen is built, so the wait comes
        // before the activity.
        app.fileStorage.start();
        Peer.await(() -> app.fileStorage.loaded);
        shadowOf(app).grantPermissions(StoragePermissions.PERMS);
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        peer.pair(server, chat);
        me = app.chatRepository.userId;
    }

    @After
    public void tearDown() throws Exception {
        app.chatClient.close();
        Peer.closeAll();
        server.stop();
        Peer.settle();
    }

    /** A plain JPEG: two parts of 10240 bytes as it is, one once scaled to 640x480. */
    static byte[] jpeg(int width, int height) {
        // A single flat colour at quality 100 gives the same bytes every time, so part counts and
        // sizes stay fixed.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Picks the picture in the photo dialog's gallery; returns the offer that reaches the peer. */
    FilePack.Request sendPicture() throws Exception {
        // A gallery activity that answers GET_CONTENT for images is registered, so the photo
        // dialog's first item resolves to it; its result then points at the picture in the cache
        // folder.
        File file = new File(app.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), picture);
        ComponentName gallery = new ComponentName("org.gallery", "org.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        chat.onInsertPhoto(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pick intent the chat started for a result is answered with RESULT_OK and the file's
        // uri, as a gallery would.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The offer reaches the peer as pack 7, and the row waits for acceptance.
        Peer.await(() -> peer.received.get(7).size() == 1);
        assertEquals(chat.getString(R.string.waiting_to_accept), row(R.id.status));
        return (FilePack.Request) peer.received.get(7).get(0).request;
    }

    View rowView() {
        // A null convertView makes the adapter build a fresh view each call, so every read
        // reflects the current message.
        return chat.messageAdapter.getView(0, null, chat.messageListView);
    }

    String row(int viewId) {
        return ((TextView) rowView().findViewById(viewId)).getText().toString();
    }

    int state() {
        return ((MessageStateHolder) chat.messageAdapter.getItem(0)).getMessageState();
    }

    /** Waits for the peer's next pack of that id. */
    Object next(int packId, int count) {
        // count is the running total of that pack id, counting from 1, not new packs since the
        // last call; the list is shared, so the wait sees packs as they arrive.
        List<Envelope> list = peer.received.get(packId);
        Peer.await(() -> list.size() == count);
        return list.get(count - 1).request;
    }

    void answerPart(String packId, int index, boolean good) {
        // A part confirm from the peer; false refuses the part so the app sends it again.
        peerSends.send(null, new FileItemConfirmPack(new FileItemConfirmPack.Request(peer.id(), me, packId, (short) index, good)));
    }

    @Test
    public void acceptedPictureGoesInPartsWithTheirCrcAndEndsAsAThumbnail() throws Exception {
        // With compression off, the original bytes go unscaled in 10240-byte parts.
        app.chatRepository.settings.compressFiles = false;
        FilePack.Request offer = sendPicture();
        // Ceiling division: a 15000-byte file gives (15000 + 10239) / 10240 = 2 parts.
        int parts = (picture.length + 10239) / 10240;
        assertEquals(parts, offer.getPartCount());
        // The confirm and then the accept from the peer start the parts.
        peerSends.send(null, new FileConfirmPack(new FileConfirmPack.Request(peer.id(), me, offer.getPackId())));
        peerSends.send(null, new FileAcceptPack(new FileAcceptPack.Request(peer.id(), me, offer.getPackId(), true)));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < parts; i++) {
            FileItemPack.Request part = (FileItemPack.Request) next(10, i + 1);
            assertEquals(i, part.getIndex());
            CRC32 crc = new CRC32();
            crc.update(part.getData());
            assertEquals(crc.getValue(), part.getCrc());
            received.write(part.getData());
            // Each part is confirmed before the next is awaited; after the first confirm, the row
            // shows sending.
            answerPart(offer.getPackId(), i, true);
            if (i == 0) {
                Peer.await(() -> chat.getString(R.string.sending).equals(row(R.id.status)));
            }
        }
        // After the last confirm, state 4 shows the received status and a thumbnail, and the parts
        // join back into the exact picture.
        Peer.await(() -> state() == 4);
        assertArrayEquals(picture, received.toByteArray());
        assertEquals(chat.getString(R.string.received_msg), row(R.id.message_status));
        assertNotNull(((ImageView) rowView().findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void compressedPictureIsScaledAndTooManyRefusedPartsEndInAnError() throws Exception {
        // With compression on, the picture is scaled to 640 wide and fits one part.
        FilePack.Request offer = sendPicture();
        assertEquals(1, offer.getPartCount());
        peerSends.send(null, new FileAcceptPack(new FileAcceptPack.Request(peer.id(), me, offer.getPackId(), true)));
        byte[] part = ((FileItemPack.Request) next(10, 1)).getData();
        Bitmap scaled = BitmapFactory.decodeByteArray(part, 0, part.length);
        assertEquals(640, scaled.getWidth());
        // each refused part goes again, the same index, until the retries are spent
        for (int sent = 1; sent <= 5; sent++) {
            assertEquals(0, ((FileItemPack.Request) next(10, sent)).getIndex());
            answerPart(offer.getPackId(), 0, false);
        }
        Peer.await(() -> state() == 5);
        assertEquals(chat.getString(R.string.error_send), row(R.id.status));
        assertEquals(5, peer.received.get(10).size());
    }

    @Test
    public void rejectedPictureShowsRejectedAndSendsNoPart() throws Exception {
        FilePack.Request offer = sendPicture();
        peerSends.send(null, new FileAcceptPack(new FileAcceptPack.Request(peer.id(), me, offer.getPackId(), false)));
        // A rejecting accept pack gives state 2, the rejected text, and no parts at all.
        Peer.await(() -> state() == 2);
        assertEquals(chat.getString(R.string.rejected), row(R.id.status));
        assertTrue(peer.received.get(10).isEmpty());
    }

    /** The peer offers the picture in parts; returns the offer's id once the app has confirmed it. */
    String offer(String id, int parts) {
        // The peer offers a named file in the given number of parts; the app answers with a
        // confirm carrying the same id before showing the accept question.
        peerSends.send(null, new FilePack(new FilePack.Request(peer.id(), me, id, "sunset.jpg", (short) parts)));
        // Expects the next confirm beyond those already received, so repeated offers in one test
        // do not match an old one.
        assertEquals(id, ((FileConfirmPack.Request) next(8, peer.received.get(8).size() + 1)).getPackId());
        assertEquals(chat.getString(R.string.do_you_want_to_accept), row(R.id.status));
        return id;
    }

    void sendPart(String id, int index, int offset, int length, long crcDelta) {
        CRC32 crc = new CRC32();
        // The CRC is computed over the slice, and crcDelta is added, so any nonzero delta sends a
        // wrong checksum.
        crc.update(picture, offset, length);
        byte[] data = Arrays.copyOfRange(picture, offset, offset + length);
        peerSends.send(null, new FileItemPack(new FileItemPack.Request(peer.id(), me, id, (short) index, crc.getValue() + crcDelta, data)));
    }

    @Test
    public void receivedPictureIsCheckedSavedShownAndOpened() throws Exception {
        String id = offer("in", 2);
        View accept = rowView().findViewById(R.id.accept_receive_file_button);
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue(((FileAcceptPack.Request) next(9, 1)).isAccepted());
        assertEquals(chat.getString(R.string.receiving_file), row(R.id.status));

        // A part with a checksum off by 1 is refused; the correct resend is accepted, and progress
        // shows 1 of 2.
        sendPart(id, 0, 0, 10240, 1);
        assertFalse(((FileItemConfirmPack.Request) next(11, 1)).isSuccess());
        sendPart(id, 0, 0, 10240, 0);
        assertTrue(((FileItemConfirmPack.Request) next(11, 2)).isSuccess());
        ProgressBar progress = rowView().findViewById(R.id.progress);
        assertEquals(2, progress.getMax());
        assertEquals(1, progress.getProgress());
        // The second part carries the rest of the picture from byte 10240.
        sendPart(id, 1, 10240, picture.length - 10240, 0);
        assertTrue(((FileItemConfirmPack.Request) next(11, 3)).isSuccess());
        Peer.await(() -> state() == 3);
        // In state 3, the file is saved under its offered name in the app's own external pictures
        // folder.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sunset.jpg");
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));

        ImageView image = rowView().findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        image.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals(saved.getAbsolutePath(), viewer.getData().getPath());
    }

    @Test
    public void rejectedOfferTellsTheSender() {
        String id = offer("in", 1);
        // Rejecting sends an accept pack with false and marks the row rejected.
        rowView().findViewById(R.id.reject_receive_file_button).performClick();
        assertFalse(((FileAcceptPack.Request) next(9, 1)).isAccepted());
        assertEquals(chat.getString(R.string.rejected), row(R.id.status));
    }

    @Test
    public void aPictureThatCannotBeWrittenEndsInAnError() {
        // A directory already at the target name blocks writing the file, so receiving ends in
        // state 5 with the receive error.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sunset.jpg").mkdirs());
        String id = offer("in", 1);
        rowView().findViewById(R.id.accept_receive_file_button).performClick();
        sendPart(id, 0, 0, 5000, 0);
        Peer.await(() -> state() == 5);
        assertEquals(chat.getString(R.string.error_receive), row(R.id.status));
    }

    @Test
    public void withSaveToGalleryThePictureGoesToThePublicFolderAndIsScanned() {
        // With save to gallery on, the file goes to the public pictures folder under the app's
        // receive folder and is passed to the media scanner.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("save_to_gallery", true).apply();
        String id = offer("in", 1);
        rowView().findViewById(R.id.accept_receive_file_button).performClick();
        // Truncated to 5000 bytes so one part holds the whole file, which the saved length then
        // matches.
        picture = Arrays.copyOf(picture, 5000);
        sendPart(id, 0, 0, 5000, 0);
        Peer.await(() -> state() == 3);
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                chat.getString(R.string.receive_file_folder)), "sunset.jpg");
        assertEquals(5000, saved.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }
}
