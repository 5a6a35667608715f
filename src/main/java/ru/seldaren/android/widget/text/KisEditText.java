package ru.seldaren.android.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import unnamed.EditTextContentListener;
import unnamed.EditorInfoHelper;
import unnamed.InputConnectionHelper;

/**
 The type Kis edit text.
 */
public class KisEditText extends AppCompatEditText 
{
	/**
	 The interface Keyboard input callback.
	 */
	public interface KeyboardInputCallback
	{
		/**
		 On input.
		 */
		void onInput();
	}

	public static final int NONE = 0;

	/**
	 * These are the content types advertised to the keyboard. The getter and setter share this
	 * array directly, without copying.
	 */
	public String[] imageMimeTypes = new String[]{"image/png", "image/gif", "image/jpeg", "image/webp"};

	/**
	 Instantiates a new Kis edit text.
	 
	 @param context  the context
	 @param attrs    the attrs
	 @param defStyle the def style
	 */
	public KisEditText(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 Instantiates a new Kis edit text.
	 
	 @param context the context
	 @param attrs   the attrs
	 */
	public KisEditText(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 Instantiates a new Kis edit text.
	 
	 @param context the context
	 */
	public KisEditText(Context context)
	{
		super(context);
	}

	/**
	 Gets image mime types.
	 
	 @return the image mime types
	 */
	public String[] getImageMimeTypes()
	{
		return imageMimeTypes;
	}

	/**
	 Accepts a keyboard input callback listener; the listener is ignored.

	 @param listener the listener
	 */
	public void setKeyboardInputCallbackListener(KisEditText.KeyboardInputCallback listener)
	{
	}

	/**
	 Sets image mime types.
	 
	 @param imageMimeTypes the image mime types
	 */
	public void setImageMimeTypes(String[] imageMimeTypes)
	{
		this.imageMimeTypes = imageMimeTypes;
	}

	@Override
	public final InputConnection onCreateInputConnection(EditorInfo editorInfo)
	{
		// The superclass fills the editor info first, and the mime types are added on top of it.
		final InputConnection inputConnection = super.onCreateInputConnection(editorInfo);

		// With no base connection the view accepts no input, so the wrapper is skipped.
		if (inputConnection == null)
			return null;

		// This must run before returning, while the keyboard has not yet read the editor info.
		EditorInfoHelper.setContentMimeTypes(editorInfo, imageMimeTypes);

		// The wrapper, bound to this view, is what the keyboard uses from now on.
		return InputConnectionHelper.createWrapper(inputConnection, editorInfo, new EditTextContentListener(KisEditText.this));
	}
}
