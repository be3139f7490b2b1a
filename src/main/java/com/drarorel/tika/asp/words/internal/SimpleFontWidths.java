/*
 * Writes the width data of a non-embedded simple font and records which codes the document shows.
 * markGlyph collects codes into a set and hasGlyph answers from that set. writeWidths always
 * writes the fixed range 32 to 255, so /Widths holds 255 − 32 + 1 = 224 numbers. writeDictionary
 * adds nothing to the descriptor.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashSet;

/**
 * The widths of a simple PDF font (single-byte codes in WinAnsiEncoding, see FontNameValidator)
 * whose program is not embedded, such as a Type 1 or a standard font: /FirstChar 32, /LastChar 255
 * and a /Widths entry for every code, 0 for the codes the document does not show. With nothing
 * embedded the base font name gets no subset tag and the descriptor no font file entry.
 */
final class SimpleFontWidths extends FontProgram
{
	SimpleFontWidths(FontFile font)
	{
		super(font);
	}

	/** The whole font is referred to, never a subset of it. */
	@Override
	final boolean isSimpleFont()
	{
		return false;
	}

	/** Records the character; the glyph id is not needed for a single-byte font. */
	@Override
	final void markGlyph(int glyph, int code)
	{
		// Code 0 is skipped, so it never counts as shown; the glyph id is ignored because the set
		// is keyed by code alone.
		if (code != 0)
			shownCodes.add(code);
	}

	@Override
	protected final boolean hasGlyph(int code)
	{
		return shownCodes.contains(code);
	}

	@Override
	final void writeWidths(PdfOutput writer) throws Exception
	{
		writer.writeIntEntry("/FirstChar", FIRST_CHAR);
		writer.writeIntEntry("/LastChar", LAST_CHAR);
		writer.writeEntry("/Widths", buildWidthsArray(FIRST_CHAR, LAST_CHAR));
	}

	/**
	 * The program is not embedded, so the descriptor names no font file: this writes no entry.
	 */
	@Override
	final void writeDictionary(PdfOutput writer)
	{
		// Deliberately empty of entries; see the method comment.
	}

	private static final int FIRST_CHAR = 32;
	private static final int LAST_CHAR = 255;

	private final HashSet<Integer> shownCodes = new HashSet<Integer>();
}
