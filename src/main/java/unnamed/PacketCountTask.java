/*
 * Works out how many 10240-byte packets a file upload needs, then starts the upload from that
 * count. In the background it measures either the file's length or the size of a JPEG re-encoding
 * of a scaled-down decode of it. The count is the size divided by 10240, rounded up. Back on the
 * UI thread, a positive count is stored on the outgoing item, queued as a SendFileAction and
 * announced to the peer with a FilePack request. A zero count removes the outgoing item and shows
 * an error toast.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.R;
import mobi.evtalor.quickchat.handler.action.SendFileAction;

import ru.seldaren.anonchat.connector.pack.impl.FilePack;

public final class PacketCountTask extends AsyncTask<Void, PacketCountTask.ResultHolder, PacketCountTask.ResultHolder> {

  public final File file;
  public final boolean compressImage;
  /**
   * onPostExecute casts this to UploadListener, so it must be one; left null, the result is
   * dropped and nothing is sent.
   */
  public ResultCallback listener;

  public PacketCountTask(File file, boolean compressImage) {
    this.file = file;
    this.compressImage = compressImage;
  }

  @Override
  public final ResultHolder doInBackground(Void... params) {
    ResultHolder resultHolder = new ResultHolder();
    int number = 0;
    if (compressImage) {
      Bitmap bitmap = null;
      try {
        file.getAbsolutePath();
        final int boundary = 640;
        // The bounds passed are 640 and 640 * 3 / 4 = 480.
        bitmap = BitmapUtils.decodeScaled(file, boundary, boundary * 3 / 4);
      } catch (Exception e) {
        file.getAbsolutePath();
      }

      if (bitmap != null) {
        ByteArrayOutputStream bitmapOut = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapOut);
        ByteArrayInputStream stream = new ByteArrayInputStream(bitmapOut.toByteArray());
        // For a ByteArrayInputStream, available() is the remaining array length, here the whole
        // JPEG size.
        int fileSize = stream.available();
        try {
          stream.close();
        } catch (IOException ignore) {
        }
        try {
          bitmapOut.close();
        } catch (IOException ignore) {
        }
        if (fileSize != 0) {
          if (fileSize >= 10240) {
            // Ceiling division: 25000 bytes gives 2 plus 1 for the 4520-byte remainder, so 3
            // packets. 10240 gives exactly 1. Sizes from 1 to 10239 also give 1.
            number = fileSize / 10240 + ((fileSize % 10240 > 0) ? 1 : 0);
          } else {
            number = 1;
          }
        }
      }
    } else {
      // File.length() is 0 for a missing file, which leads to a count of 0.
      int fileSize = (int) file.length();
      if (fileSize != 0) {
        if (fileSize >= 10240) {
          number = fileSize / 10240 + ((fileSize % 10240 > 0) ? 1 : 0);
        } else {
          number = 1;
        }
      }
    }
    resultHolder.packetCount = number;
    return resultHolder;
  }

  @Override
  public final void onPostExecute(ResultHolder result) {
    super.onPostExecute(result);
    // The background step always returns a holder, so this only guards against a null passed in
    // some other way.
    CommonUtils.requireNonNull(result);
    if (listener != null) {
      int packetCount = result.packetCount;
      UploadListener callback = (UploadListener) listener;
      ChatActivity activity = callback.activity;
      File sourceFile = callback.file;
      String fileId = callback.fileId;
      if (packetCount > 0) {
        // The outgoing record gets its path and part count before the action is queued and the
        // request goes out.
        activity.getChatState().itemStorage.outgoing(fileId).path = sourceFile.getAbsolutePath();
        activity.getChatState().itemStorage.outgoing(fileId).partCount = packetCount;
        long userId = activity.getConnector().serializer.userId;
        activity.getChatState().transferManager.addAction(activity.interlocutorId, new SendFileAction(userId, fileId, sourceFile.getAbsolutePath(), packetCount, 0));
        Serializer connection = activity.getConnector().serializer;
        long peerId = activity.interlocutorId;
        String name = sourceFile.getName();
        SendCallback sendListener = new SendCallback(activity);
        // The packet count is narrowed to a short in the request.
        FilePack.Request request = new FilePack.Request(connection.userId, peerId, fileId, name, (short) packetCount);
        connection.send(sendListener, new FilePack(request));
      } else {
        activity.getChatState().itemStorage.removeOutgoing(fileId);
        Toaster.makeText(activity, R.string.error_send, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Carries the packet count from the background step to onPostExecute; 0 means nothing can be
   * sent.
   */
  public static final class ResultHolder {
    public int packetCount;

    @Override
    public final String toString() {
      return "ResultHolder{" +
        "number=" + packetCount +
        '}';
    }
  }

  /**
   * Declares no methods; onPostExecute reads the fields of the UploadListener it casts the
   * listener to.
   */
  public interface ResultCallback {
  }
}
