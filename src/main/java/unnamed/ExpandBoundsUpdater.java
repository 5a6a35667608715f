/*
 * Animation listener that, on each frame, rebuilds the search view's clip path as a rounded
 * rectangle over fixed start bounds. The corner radius shrinks linearly from cornerRadius to zero
 * as the animation runs. The clipping layout is then invalidated so the new shape is drawn.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

public final class ExpandBoundsUpdater
	implements ValueAnimator.AnimatorUpdateListener
{
	public final Rect startBounds;
	public final com.google.android.material.search.e searchView;
	public final float cornerRadius;

	public ExpandBoundsUpdater(com.google.android.material.search.e searchView, float cornerRadius, Rect startBounds) {
		this.searchView = searchView;
		this.cornerRadius = cornerRadius;
		this.startBounds = startBounds;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		// Example: cornerRadius 24 at fraction 0.25 gives 18; at fraction 1 the corners become
		// square.
		float radius = (1.0F - valueAnimator.getAnimatedFraction()) * cornerRadius;
		ClippableRoundedCornerLayout clipLayout = searchView.c;
		RectF bounds = new RectF(startBounds.left, startBounds.top, startBounds.right, startBounds.bottom);
		// rebuild the clip path as a rounded rectangle over the start bounds
		if (clipLayout.b == null) {
			// The path is created lazily on first use and reused on later frames.
			clipLayout.b = new Path();
		}
		// Resetting first drops the previous frame's shape; without it the rectangles would pile
		// up in one path.
		clipLayout.b.reset();
		clipLayout.b.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		clipLayout.b.close();
		clipLayout.invalidate();
	}
}
