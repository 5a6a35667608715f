/*
 * An ImageView that draws a gray stroked ring over its normal drawing while loading is true and no
 * drawable is set. The placeholder size is 160x120 dp converted to pixels; it is stored here but
 * not applied to measuring in this class.
 */
package ru.seldaren.android.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture row's image. While loading and without a picture it keeps a placeholder size and
 * shows a ring.
 */
public class ProgressableImageView extends ImageView {
    public boolean loading;
    public int loadingWidth;
    public int loadingHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 4:3, the proportion of the pictures PacketCountTask sends.
        loadingWidth = (int) (160 * density);
        loadingHeight = (int) (120 * density);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke scales with density; at density 2 it is 8 px wide.
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading && getDrawable() == null) {
            // The ring is drawn after super.onDraw, so it lies on top, with a radius of one sixth
            // of the shorter side; a 480x360 px view gets a 60 px ring.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 6f, paint);
        }
    }
}
