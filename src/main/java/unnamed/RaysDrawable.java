/*
 * Draws a spinner: a background fill over the bounds, then numRays round-capped strokes spaced
 * evenly around the centre, each faded by how far it lies behind step. run moves step on by one
 * and invalidates the host so draw runs again.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;

/**
 * A spinner of rays around the centre: the ray at the current step is strongest, the ones behind it
 * fade. Each run advances the step and redraws the host.
 */
public class RaysDrawable extends android.graphics.drawable.Drawable implements Runnable {

    public final View host;
    public final Paint backgroundPaint = new Paint();
    public final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int numRays;
    public int delay;
    public int step;

    public RaysDrawable(View host) {
        this.host = host;
        rayPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, backgroundPaint);
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        int alpha = rayPaint.getAlpha();
        // Rays run from half the radius to five sixths of it and are one sixth of the radius wide;
        // e.g. 120 by 90 bounds give radius 45 and strokes 7.5 wide from 22.5 to 37.5 out.
        rayPaint.setStrokeWidth(radius / 6);
        for (int i = 0; i < numRays; i++) {
            // The distance behind step (step - i, with numRays added to keep it non-negative)
            // scales the alpha; e.g. numRays 8, step 3, alpha 255: ray 3 gets 255, ray 2 gets 223,
            // ray 4 gets 31.
            rayPaint.setAlpha(alpha * (numRays - (step - i + numRays) % numRays) / numRays);
            double angle = 2 * Math.PI * i / numRays;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(centerX + cos * radius / 2, centerY + sin * radius / 2,
                    centerX + cos * radius * 5 / 6, centerY + sin * radius * 5 / 6, rayPaint);
        }
        // Restores the alpha set through setAlpha, which the loop overwrote.
        rayPaint.setAlpha(alpha);
    }

    @Override
    public void run() {
        // With no rays the step stays 0, which avoids a modulo by zero.
        step = numRays > 0 ? (step + 1) % numRays : 0;
        host.invalidate();
    }

    @Override
    public void setAlpha(int alpha) {
        rayPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        rayPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
