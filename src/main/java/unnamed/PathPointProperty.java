package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

/**
 * A float property holding a fraction along a path; setting it measures the point at that
 * fraction and passes it to the wrapped point property.
 */
public final class PathPointProperty<T> extends Property {

  public final Property<T, PointF> positionProperty;
  public final PathMeasure pathMeasure;
  public final float pathLength;
  public float fraction;
  public final float[] point = new float[2];
  /**
   * Reused on every set, so the wrapped property always receives this same PointF instance.
   */
  public final PointF currentPoint = new PointF();

  public PathPointProperty(Property<T, PointF> positionProperty, Path path) {
    super(Float.class, positionProperty.getName());
    this.positionProperty = positionProperty;
    // false leaves an open path unclosed when measuring.
    pathMeasure = new PathMeasure(path, false);
    pathLength = pathMeasure.getLength();
  }

  @Override
  public final Object get(Object object) {
    return fraction;
  }

  @Override
  public final void set(Object object, Object fraction) {
    this.fraction = (float) fraction;
    // fraction scales the measured length: 0.25 on a path 200 long gives the point 50 along it.
    pathMeasure.getPosTan(this.fraction * pathLength, point, null);
    currentPoint.x = point[0];
    currentPoint.y = point[1];
    positionProperty.set((T)object, currentPoint);
  }
}
