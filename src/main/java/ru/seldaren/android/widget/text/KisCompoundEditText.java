package ru.seldaren.android.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;

import unnamed.EditorInfoHelper;
import unnamed.IndexedListener;
import unnamed.InputConnectionHelper;

/**
 The type Kis compound edit text.
 */
public class KisCompoundEditText extends CompoundEditText 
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
	 * These content types are offered to the keyboard for rich content. The getter and setter pass
	 * this array itself, not a copy.
	 */
	public String[] imageMimeTypes = new String[]{"image/png", "image/gif", "image/jpeg", "image/webp"};

	/**
	 Instantiates a new Kis compound edit text.
	 
	 @param context  the context
	 @param attrs    the attrs
	 @param defStyle the def style
	 */
	public KisCompoundEditText(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 Instantiates a new Kis compound edit text.
	 
	 @param context the context
	 @param attrs   the attrs
	 */
	public KisCompoundEditText(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 Instantiates a new Kis compound edit text.
	 
	 @param context the context
	 */
	public KisCompoundEditText(Context context)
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
	public void setKeyboardInputCallbackListener(KisCompoundEditText.KeyboardInputCallback listener)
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
		// The base connection is created first so the editor info is already filled in before mime
		// types are added.
		final InputConnection inputConnection = super.onCreateInputConnection(editorInfo);

		// A null connection means the view takes no text input, so there is nothing to wrap.
		if (inputConnection == null)
			return null;

		// Mime types must be set on the editor info before it is returned to the keyboard.
		EditorInfoHelper.setContentMimeTypes(editorInfo, imageMimeTypes);

		// The keyboard talks to this wrapper in place of the base connection.
		return InputConnectionHelper.createWrapper(inputConnection, editorInfo, new IndexedListener(this, 8));
	}
}
