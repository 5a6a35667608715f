package ru.seldaren.android.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import unnamed.RaysDrawable;
import mobi.evtalor.quickchat.R;

/**
 The type Progress view.
 */
public class ProgressView extends View 
{
	/**
	 * These defaults are used by the one-argument constructor and as fallbacks when the layout
	 * omits an attribute.
	 */
	public int backgroundColor = Color.TRANSPARENT;
	public int rayColor = Color.GRAY;
	public int numRays = 10;
	public int delay = 80;

	public RaysDrawable rays;

	/**
	 Instantiates a new Progress view.
	 
	 @param context the context
	 */
	public ProgressView(Context context)
	{
		super(context);

		initRays();
	}

	/**
	 Instantiates a new Progress view.
	 
	 @param context the context
	 @param attrs   the attrs
	 */
	public ProgressView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);

		// Attributes must be read before initRays, because initRays copies the fields into the
		// drawable only once.
		readAttributes(context, attrs);

		initRays();
	}

	/**
	 Instantiates a new Progress view.
	 
	 @param context  the context
	 @param attrs    the attrs
	 @param defStyle the def style
	 */
	public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		readAttributes(context, attrs);

		initRays();
	}

	/**
	 * Builds a new drawable from the current fields. The drawable keeps its own copies, which the
	 * setters update as well.
	 */
	public final void initRays()
	{
		RaysDrawable drawable = new RaysDrawable(this);
		drawable.backgroundPaint.setColor(backgroundColor);
		drawable.rayPaint.setColor(rayColor);
		drawable.numRays = numRays;
		drawable.delay = delay;

		rays = drawable;
	}

	public final void readAttributes(Context context, @Nullable AttributeSet attrs)
	{
		// Each getter below falls back to the field's current value when the attribute is absent.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);

		backgroundColor = attributes.getColor(R.styleable.ProgressView_backgroundColor, backgroundColor);
		rayColor = attributes.getColor(R.styleable.ProgressView_rayColor, rayColor);
		numRays = attributes.getInteger(R.styleable.ProgressView_numRays, numRays);
		delay = attributes.getInteger(R.styleable.ProgressView_delay, delay);

		// The TypedArray must be recycled once all values are read.
		attributes.recycle();
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		// Bounds are recomputed on every draw so the rays fill the area inside the padding after
		// size or padding changes.
		rays.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

		rays.draw(canvas);

		// schedule the next animation step
		rays.host.removeCallbacks(rays);
		// Removing the pending callback first keeps at most one queued step, so repeated draws do
		// not speed up the animation. The delay is in milliseconds.
		rays.host.postDelayed(rays, rays.delay);
	}

	/**
	 Sets background color.
	 
	 @param backgroundColor the background color
	 */
	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
		rays.backgroundPaint.setColor(backgroundColor);
		invalidate();
	}

	/**
	 Sets ray color.
	 
	 @param rayColor the ray color
	 */
	public void setRayColor(int rayColor)
	{
		this.rayColor = rayColor;
		rays.rayPaint.setColor(rayColor);
		invalidate();
	}

	/**
	 Sets num rays.
	 
	 @param numRays the num rays
	 */
	public void setNumRays(int numRays)
	{
		this.numRays = numRays;
		rays.numRays = numRays;
		invalidate();
	}

	/**
	 Sets delay.
	 
	 @param delay the delay
	 */
	public void setDelay(int delay)
	{
		this.delay = delay;
		rays.delay = delay;
	}
}
