package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontSubsetter;

/**
 * fontData is never null. Conversions keep the style index and subset flag, and return null when
 * conversion produces no bytes.
 */
final class FontEntry
{
	FontEntry(byte[] fontData, int format, int style, boolean isSubset)
	{
		if (fontData == null)
		{
			throw new NullPointerException("fontData");
		}

		this.fontData = fontData;
		this.format = format;
		this.index = style;
		this.subsetFlag = isSubset;
	}

	final FontEntry decompress()
	{
		if (fontData == null)
			return null;
		// A format 1 entry is returned itself, not copied.
		if (format == 1)
			return this;

		// Data that does not inflate gives no entry, as missing data does.
		byte[] convertedBits;
		try
		{
			convertedBits = NodeUtils.decompress(fontData, 0, 0);
		}
		catch (Exception e)
		{
			return null;
		}
		if (convertedBits == null)
			return null;

		return new FontEntry(convertedBits, 1, index, subsetFlag);
	}

	final FontEntry obfuscate(String fontName) throws Exception
	{
		if (fontData == null)
			return null;
		// A format 0 entry is returned itself. Other formats are rebuilt into format 0, whose
		// header carries the font name.
		if (format == 0)
			return this;

		FontSubsetter reconstructor = new FontSubsetter();
		byte[] headedBits;
		if ((headedBits = reconstructor.writeFontBytes(fontData, fontName, subsetFlag)) == null)
			return null;

		// The rebuilt entry keeps this entry's style index and subset flag, so it can replace this
		// one in the same style slot.
		return new FontEntry(headedBits, 0, index, subsetFlag);
	}

	final byte[] getData()
	{
		return fontData;
	}

	final int getFormat()
	{
		return format;
	}

	final int getIndex()
	{
		return index;
	}

	/**
	 * Reports the subset flag. FontFamilyTable.mergeFrom uses it to replace a subset with a full
	 * font.
	 */
	final boolean isFallback()
	{
		return subsetFlag;
	}

	private byte[] fontData;
	private int format;
	private int index;
	private boolean subsetFlag;
}
