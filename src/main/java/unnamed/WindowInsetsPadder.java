/*
 * Adds the system window insets to a view's stored padding and applies it as relative padding. The
 * bottom inset goes to bottom padding, and the left and right insets go to start and end by layout
 * direction. Top is unchanged. The padding object is changed in place, and the insets are returned
 * as they came.
 */
package unnamed;

import android.view.View;

public final class WindowInsetsPadder
  implements InsetsUtils.WindowInsetsListener
{
  @Override
  public final WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets, InsetsUtils.InsetsPadding padding)
  {
    int bottom = padding.bottom;
    padding.bottom = (bottom + insets.getSystemWindowInsetBottom());
    boolean isRtl = true;
    // A direction value of 1 is taken as right-to-left.
    if (ViewHelper.getLayoutDirection(view) != 1) {
      isRtl = false;
    }
    int left = insets.getSystemWindowInsetLeft();
    int right = insets.getSystemWindowInsetRight();
    int start = padding.start;
    int startInset;
    if (isRtl) {
      startInset = right;
    } else {
      startInset = left;
    }
    // Example: left inset 10, right 20, start and end 8: left-to-right gives start 18 and end 28;
    // right-to-left gives start 28 and end 18.
    padding.start = (start + startInset);
    int end = padding.end;
    // in right-to-left layouts the end edge takes the left inset
    if (isRtl) {
      right = left;
    }
    padding.end = (right + end);
    ViewHelper.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
    return insets;
  }
}
