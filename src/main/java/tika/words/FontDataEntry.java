package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FontSubsetter;

/**
 * fontData is never null. Conversions keep the style index and subset flag, and return null when
 * conversion produces no bytes.
 */
final class FontDataEntry
{
	FontDataEntry(byte[] fontData, int format, int style, boolean isSubset)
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

	final FontDataEntry toUncompressed()
	{
		if (fontData == null)
			return null;
		// A format 1 entry is returned itself, not copied.
		if (format == 1)
			return this;

		byte[] convertedBits;
		if ((convertedBits = CollectionUtil.decompress(fontData)) == null)
			return null;

		return new FontDataEntry(convertedBits, 1, index, subsetFlag);
	}

	final FontDataEntry toEmbeddable(String xosvmKey) throws Exception
	{
		if (fontData == null)
			return null;
		// A format 0 entry is returned itself. Other formats are rebuilt into format 0 using
		// xosvmKey.
		if (format == 0)
			return this;

		FontSubsetter reconstructor = new FontSubsetter();
		byte[] decryptedBits;
		if ((decryptedBits = reconstructor.toFontBytes(fontData, xosvmKey, subsetFlag)) == null)
			return null;

		return new FontDataEntry(decryptedBits, 0, index, subsetFlag);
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

	final boolean isSubset()
	{
		return subsetFlag;
	}

	private byte[] fontData;
	private int format;
	private int index;
	private boolean subsetFlag;
}
