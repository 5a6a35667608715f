package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * A static helper that decodes an image file to fit a width x height box in two passes. The first
 * pass reads only the bounds to choose a power-of-two sample size; the second decodes and, if
 * needed, scales down.
 */
public final class BitmapUtils {

    /**
     * Decodes the image subsampled by powers of two, then scales it down to fit width x height.
     * Returns null when the file is no image.
     */
    public static Bitmap decodeScaled(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves both sides at or above the
        // target. For 4000x3000 into 640x480: 2000/1500 gives 2, 1000/750 gives 4, then 500 is
        // below 640, so decoding yields 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, 640/1000 and 480/750 both give 0.64, so the result is 640x480. A
        // scale of 1 or more returns the decoded bitmap as is, so images are never enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max(1) keeps extreme ratios from producing a zero side, which createScaledBitmap
        // rejects with IllegalArgumentException.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
