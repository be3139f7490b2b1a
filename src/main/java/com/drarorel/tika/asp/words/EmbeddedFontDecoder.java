/*
 * Reverses a XOR of the first 32 bytes of a font with a 16-byte key parsed from a GUID string,
 * changing the array in place. Because XOR is its own inverse, running it again restores the
 * earlier bytes.
 */
package com.drarorel.tika.asp.words;

/**
 * Undoes the obfuscation of a font embedded in an OOXML package (an .odttf part): the first 32
 * bytes of the font were XORed with the 16 bytes of the font key, a GUID written as hexadecimal
 * digits, taken from its last byte to its first.
 */
final class EmbeddedFontDecoder
{
	private EmbeddedFontDecoder()
	{
	}

	/**
	 * Restores the font bytes in place. Nothing is done for missing bytes or a key that is not a
	 * GUID of 32 hexadecimal digits (braces and dashes are ignored).
	 */
	static void deobfuscate(byte[] bytes, String fontKey)
	{
		if (bytes == null || fontKey == null)
			return;

		String hex = fontKey.replace("{", "").replace("}", "").replace("-", "").trim();
		if (hex.length() != 32)
			return;

		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			// Key byte i comes from the digit pair at 30 - 2i: key[0] is the last two digits and
			// key[15] the first two. The key is fully built before any byte changes, so a bad
			// digit leaves the array untouched.
			int at = 30 - 2 * i;
			int high = Character.digit(hex.charAt(at), 16);
			int low = Character.digit(hex.charAt(at + 1), 16);
			if (high < 0 || low < 0)
				return;
			key[i] = (byte) (high << 4 | low);
		}

		for (int i = 0; i < 32 && i < bytes.length; i++)
			bytes[i] ^= key[i % 16];
	}
}
