package ru.seldaren.android.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 The type Compound edit text.
 */
public class CompoundEditText extends AppCompatEditText 
{
	/**
	 * A null listener turns off the hit test on that side.
	 */
	public View.OnClickListener leftClickListener;
	public View.OnClickListener rightClickListener;

	/**
	 Instantiates a new Compound edit text.
	 
	 @param context  the context
	 @param attrs    the attrs
	 @param defStyle the def style
	 */
	public CompoundEditText(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 Instantiates a new Compound edit text.
	 
	 @param context the context
	 @param attrs   the attrs
	 */
	public CompoundEditText(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 Instantiates a new Compound edit text.
	 
	 @param context the context
	 */
	public CompoundEditText(Context context)
	{
		super(context);
	}

	/**
	 Sets left compound on click listener.
	 
	 @param listener the listener
	 */
	public void setLeftCompoundOnClickListener(View.OnClickListener listener)
	{
		leftClickListener = listener;
	}

	/**
	 Sets right compound on click listener.
	 
	 @param listener the listener
	 */
	public void setRightCompoundOnClickListener(View.OnClickListener listener)
	{
		rightClickListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Clicks fire only on release, and only while the view is enabled.
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP)
		{
			// Index 0 is the left compound drawable. A release within its width of the view's left
			// edge counts as a left click; the event's X is relative to the view. A side without a
			// drawable has no hit zone.
			if (leftClickListener != null && getCompoundDrawables()[0] != null && event.getX() <= getCompoundDrawables()[0].getBounds().width())
				leftClickListener.onClick(this);

			// Index 2 is the right compound drawable. On a narrow view both zones can overlap, and
			// then one release fires both listeners.
			if (rightClickListener != null && getCompoundDrawables()[2] != null && event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width()))
				rightClickListener.onClick(this);
		}

		// The event always reaches the superclass, so normal cursor and focus handling still run
		// after a compound click.
		return super.onTouchEvent(event);
	}
}
