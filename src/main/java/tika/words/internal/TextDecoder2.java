package tika.words.internal;

/**
 * 
 *         Base class for converting an encoded character string
 *         to a unicode string and calculating the char widths for
 *         native bytes.
 */
abstract class TextDecoder2
{
	/**
	 * Decode the given bytes as plain text.
	 * 
	 * @param input
	 *            byte[] array of 8-bit string bytes
	 * @return String containing the resulting decoded string
	 */
	public abstract String decodeText(byte[] input);

	/**
	 * Decode bytes into string using internal code-page conversion.
	 * 
	 * @param input
	 * @return
	 */
	public abstract String decodeBytes(byte[] input);

	/**
	 * Get the width (in bytes) for the given source character.
	 * @param index
	 * @return int
	 */
	public abstract int charWidth(int index);

	/**
	 * Create the correct decoder for the given code page.
	 * 
	 * @param codePage
	 * @return TextDecoder2
	 */
	public static TextDecoder2 forCodePage(int codePage)
	{
		// Code page 2 gets the symbol decoder and never goes through CharsetMapper.
		if (codePage == 2)
			return new SymbolFontDecoder();

		int defaultCodePage = 1252;

		// Every other code page is mapped by CharsetMapper, with 1252 as the fallback, and wrapped
		// in a CodePageDecoder.
		int encodingCodePage = CharsetMapper.mapCodePage(codePage, defaultCodePage);
		TextEncoding encoding = TextEncoding.getEncoding(encodingCodePage);

		return new CodePageDecoder(encoding);
	}
}
