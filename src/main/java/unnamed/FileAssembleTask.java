/*
 * Background task that loads an outgoing item's file into memory, splits it into 10240-byte parts
 * stored on the item, and reports on the main thread whether the number of parts matches the
 * item's expected count. With compression on, the bytes come from BitmapUtils.decodeScaled with
 * 640 and 480, re-encoded as a JPEG at quality 100; otherwise they are the raw file. The callback
 * must be set before the task finishes, or the result goes unreported.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * Reads an accepted outgoing file, compressed as PacketCountTask counted it or raw, into parts of
 * 10240 bytes. It succeeds when the number of parts is the counted one.
 */
public final class FileAssembleTask extends AsyncTask<Void, Void, Boolean> {

    public final ItemStorage itemStorage;
    public final String packId;
    public AssembleCallback callback;

    public FileAssembleTask(ItemStorage itemStorage, String packId) {
        this.itemStorage = itemStorage;
        this.packId = packId;
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        ItemStorage.Item item = itemStorage.outgoing(packId);
        try {
            File file = new File(item.path);
            byte[] data;
            if (itemStorage.settings.compressFiles) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BitmapUtils.decodeScaled(file, 640, 480).compress(Bitmap.CompressFormat.JPEG, 100, out);
                data = out.toByteArray();
            } else {
                data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(data);
                }
            }
            int count = 0;
            // For example, 25000 bytes give part 0 (bytes 0-10239), part 1 (10240-20479) and part
            // 2 (20480-24999), the last one shorter.
            for (int start = 0; start < data.length; start += 10240) {
                item.parts.put(count++, Arrays.copyOfRange(data, start, Math.min(data.length, start + 10240)));
            }
            // Empty data gives zero parts and always fails; any count other than item.partCount
            // also fails.
            return count > 0 && count == item.partCount;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean success) {
        // onPostExecute runs on the main thread, so the callback does too.
        if (callback != null) {
            callback.onAssembled(success);
        }
    }
}
