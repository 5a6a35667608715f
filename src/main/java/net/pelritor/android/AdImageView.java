/*
 * Shows an image from raw bytes. PNG and JPEG go through the normal ImageView bitmap path, while
 * GIF is decoded into a Movie that onDraw paints frame by frame. For these three types setImage
 * clears the other form, and every call resets the start time. onDraw picks the frame from
 * wall-clock time since the first draw and calls invalidate to keep redrawing while a Movie is
 * set.
 */
package net.pelritor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.AdImageType;

public class AdImageView extends ImageView {

    /**
     * Shared by all instances; anti-aliasing is switched on in the static block.
     */
    public static final Paint paint;
    
    public Movie movie;
    public long movieStartTime;

    public AdImageView(Context context) {
        super(context);
        // Each constructor renders through a software layer, so the Movie draws onto a software
        // canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setImage(AdImageType imageType, byte[] data) {
        // PNG and JPEG are still images, GIF is animated.
        switch (imageType) {
            case GIF: {
                setImageBitmap(null);
                movie = Movie.decodeByteArray(data, 0, data.length);
                break;
            }
            case PNG:
            case JPEG: {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                setImageBitmap(bitmap);
                movie = null;
                break;
            }
            // An unknown type leaves the current image in place, though the start time below is
            // still reset.
            default:
                break;
        }
        // A zero start time restarts the animation on the next draw.
        movieStartTime = 0L;
    }

    public AdImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public AdImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = System.currentTimeMillis();
            if (movieStartTime == 0L) {   // first time
                movieStartTime = now;
            }
            int duration = movie.duration();
            // Loops the animation: with a 1000 ms duration and 2350 ms elapsed, the frame time is
            // 350. A zero duration always shows frame 0 and avoids a modulo by zero.
            int relTime = duration > 0 ? (int) ((now - movieStartTime) % duration) : 0;
            movie.setTime(relTime);
            // Stretches the movie to the view on each axis separately, so aspect ratio is not
            // kept. For example, a 100x50 GIF in a 300x100 view scales by 3 and 2.
            float scaleX = (float) getWidth() / movie.width();
            float scaleY = (float) getHeight() / movie.height();
            canvas.scale(scaleX, scaleY);
            movie.draw(canvas, 0, 0, paint);
            // Requests the next draw, so the animation keeps running while movie is non-null.
            invalidate();
        }
    }

    static {
        paint = new Paint();
        paint.setAntiAlias(true);
    }
}
