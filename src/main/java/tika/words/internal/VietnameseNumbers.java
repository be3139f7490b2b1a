/*
 * Spells a number from 1 to 1000 in Vietnamese words by building words for the hundreds, tens and
 * ones digits and joining them with spaces.
 */
package tika.words.internal;

import java.util.ArrayList;

final class VietnameseNumbers {
	static String spellOut(long number) {
		if (number < 0L) {
			return "";
		}
		// Zero and anything above 1000 both return the same zero word; negative numbers return an
		// empty string.
		if (number == 0L || number > 1000L) {
			return "kh\u00f4ng";
		}
		if (number == 1000L) {
			return digitNames[1] + " nga\u0300n";
		}
		// The list is read least-significant digit first, so get(0) is the ones digit.
		ArrayList digits = Checks.digitsOf(number, 1);
		int ones = ((Integer)digits.get(0)).intValue();
		int tens = digits.size() > 1 ? ((Integer)digits.get(1)).intValue() : 0;
		int hundreds = digits.size() > 2 ? ((Integer)digits.get(2)).intValue() : 0;
		ArrayList words = new ArrayList();
		if (hundreds != 0) {
			Checks.append(words, digitNames[hundreds]);
			Checks.append(words, "tr\u0103m");
		}
		if (tens != 0) {
			if (tens == 1) {
				Checks.append(words, "m\u01b0\u01a1\u0300i");
			} else {
				Checks.append(words, digitNames[tens]);
				Checks.append(words, "m\u01b0\u01a1i");
			}
		}
		if (ones != 0) {
			// 105 gives the hundreds words, then the linker used when tens is zero, then five. 21
			// ends in the special form of one, and 15 ends in the special form of five that
			// follows a tens word.
			if (hundreds != 0 && tens == 0) {
				Checks.append(words, "le\u0309");
			}
			if (ones == 1 && tens > 1) {
				Checks.append(words, "m\u00f4\u0301t");
			} else if (ones == 5 && tens != 0) {
				Checks.append(words, "l\u0103m");
			} else {
				Checks.append(words, digitNames[ones]);
			}
		}
		String[] empty = new String[0];
		return MessageFormatter.join(" ", (String[])words.toArray(empty));
	}

	/**
	 * Index 0 is never looked up, since every lookup is guarded by a nonzero digit.
	 */
	private static String[] digitNames =
	{
		null, "m\u00f4\u0323t", "hai", "ba", "b\u00f4\u0301n", "n\u0103m", "sa\u0301u", "ba\u0309y", "ta\u0301m", "chi\u0301n"
	};
}
