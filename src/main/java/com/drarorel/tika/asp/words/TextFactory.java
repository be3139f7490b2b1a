/*
 * Singleton TextCursorSource that hands out ImmutableText views and TextBuilder buffers, treating
 * null or zero-length views as empty.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharSequenceView;
import com.drarorel.tika.asp.words.internal.TextBuffer;
import com.drarorel.tika.asp.words.internal.TextCursorSource;

final class TextFactory implements TextCursorSource
{
	//#region Singleton
	private TextFactory() {}

	static TextFactory INSTANCE = new TextFactory();
	//#endregion

	//#region Empty View
	@Override
	public final CharSequenceView getFirst()
	{
		return ImmutableText.EMPTY;
	}

	/**
	 * Both null and zero-length views count as empty; isEmpty below reuses this test.
	 */
	@Override
	public final boolean contains(CharSequenceView view)
	{
		return view == null || view.getLength() == 0;
	}
	//#endregion

	@Override
	public final CharSequenceView find(String value)
	{
		// Wraps value with a fresh empty style; a null value gives null.
		return ImmutableText.ofPlain(value);
	}

	//#region Text Buffers
	@Override
	public final TextBuffer getBuffer()
	{
		return new TextBuilder();
	}

	/**
	 * The view must be an ImmutableText or the cast throws ClassCastException; the new buffer
	 * starts with all of its units.
	 */
	@Override
	public final TextBuffer insertAfter(CharSequenceView sourceView)
	{
		return new TextBuilder((ImmutableText)sourceView);
	}

	@Override
	public final TextBuffer getAt(int capacity)
	{
		return new TextBuilder(capacity);
	}
	//#endregion

	static boolean isEmpty(ImmutableText text)
	{
		return TextFactory.INSTANCE.contains(text);
	}
}
