/*
 * Holds the one constant for synthetic bold: every font widens by one stroke of size / 35.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The widening synthetic bold gives a glyph, as a fraction of the font size. Synthetic bold is
 * drawn by stroking the outline of the glyph as well as filling it, with a line as wide as the
 * font size divided by 35 (the text stroke ContentStreamTextWriter sets): half of the line lies
 * outside the outline on each side, so every glyph grows by one line width.
 */
public final class FontEmboldening
{
	private FontEmboldening()
	{
	}

	/**
	 * The widening per unit of font size for the font of the given name; the stroke is the same
	 * for every font.
	 */
	public static float getBoldStrength(String fontName)
	{
		return STROKE_PER_SIZE;
	}

	/**
	 * For example, text at 14 points widens each glyph by 14 / 35 = 0.4 points.
	 */
	private static final float STROKE_PER_SIZE = 1.0f / 35.0f;
}
