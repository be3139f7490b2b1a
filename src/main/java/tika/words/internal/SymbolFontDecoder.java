package tika.words.internal;

/**
 * 
 *         Symbol font decoder - converts symbol encoded bytes to strings encoded
 *         as unicode UTF-16 in the private use zone from 0xF000 - 0xF0FF
 */
final class SymbolFontDecoder extends TextDecoder2
{
	/**
	 * Convert the given byte[] array to a string, decoding to a unicode string
	 * using the symbol font private use encodings.
	 * 
	 * @param input
	 *            byte array
	 * @return String
	 */
	@Override
	public final String decodeBytes(byte[] input)
	{
		StringBuilder sb = new StringBuilder(input.length);

		for (int i = 0; i < input.length; i++)
		{
			// Masking with 0xFF keeps negative bytes unsigned, so 0x41 maps to U+F041 and 0xFF to
			// U+F0FF.
			char ch = (char) (((int) 0xFF & input[i]) + 0xF000);
			sb.append(ch);
		}

		return sb.toString();
	}

	/**
	 * Return the width of a character (always 1 byte for symbol fonts)
	 */
	@Override
	public final int charWidth(int index)
	{
		return 1;
	}

	@Override
	public final String decodeText(byte[] input)
	{
		// Plain text skips the private-use mapping and reads the bytes as code page 1252.
		return TextEncoding.getEncoding(1252).decodeBytes(input);
	}
}
