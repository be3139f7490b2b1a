/*
 * Decodes text through a wrapped TextEncoding, so decodeText and decodeBytes give identical
 * results.
 */
package tika.words.internal;

/**
 * 
 *         Code-page decoder - wraps one of the TextEncoding code page
 *         implementations.
 */
final class CodePageDecoder extends TextDecoder2
{
	private TextEncoding codePage;

	public CodePageDecoder(TextEncoding codePage)
	{
		this.codePage = codePage;
	}

	@Override
	public final String decodeBytes(byte[] input)
	{
		return this.codePage.decodeBytes(input);
	}

	@Override
	public final int charWidth(int index)
	{
		// The width comes from the code page after CollectionUtil.toIndex converts the character
		// index.
		return this.codePage.widthOf(CollectionUtil.toIndex(index));
	}

	@Override
	public final String decodeText(byte[] input)
	{
		return this.decodeBytes(input);
	}

}
