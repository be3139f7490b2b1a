/*
 * Maps each of the 64 characters of a base64 alphabet to its position and back, for the UTF-7
 * coders; the constructor accepts only ASCII characters.
 */
package tika.words.internal;

import java.util.Arrays;

final class Base64Alphabet {

	private final char[] alphabetChars;
	private final int[] reverseIndex;

	Base64Alphabet(String alphabet) {
		this.alphabetChars = alphabet.toCharArray();

		if (alphabet.length() != 64)
			throw new IllegalArgumentException(
					"alphabet has incorrect length (should be 64, not " + alphabet.length() + ")");

		// Indexed by ASCII code, with -1 for characters outside the alphabet; if a character
		// appears twice, it keeps its last position.
		reverseIndex = new int[128];
		Arrays.fill(reverseIndex, -1);
		for (int i = 0; i < alphabetChars.length; i++) {
			char c;
			if ((c = alphabetChars[i]) >= 128)
				throw new IllegalArgumentException("invalid character in alphabet: " + c);
			reverseIndex[c] = i;
		}
	}

	final int indexOf(byte c) {
		if (!(c >= 0 && c < 128))
			return -1;
		return reverseIndex[c];
	}

	final boolean containsChar(char c) {
		if (c < 0 || c >= 128)
			return false;
		return reverseIndex[c] >= 0;
	}

	/**
	 * The index must be 0..63; narrowing to a byte is exact because the constructor rejects
	 * non-ASCII characters.
	 */
	final byte charAt(int index) {
		return (byte) alphabetChars[index];
	}

}
