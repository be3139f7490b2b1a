/*
 * Spells out whole numbers from 1 to 1000 in Vietnamese, building them from hundreds, tens and
 * units digit words joined by single spaces.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class VietnameseNumbers {

	// Returned for zero and for values above one thousand.
	private static final String ZERO_WORD = "kh\u00f4ng";

    private static String[] UNITS = new String[] {null,
        "m\u00f4\u0323t", "hai", "ba", "b\u00f4\u0301n", "n\u0103m", "sa\u0301u", "ba\u0309y", "ta\u0301m", "chi\u0301n"
    };

	static String toVietnamese(long arabicNumber) {
		
		// Negative input gives an empty string.
		if (arabicNumber < 0) {
			return "";
		}

		if (arabicNumber == 0 || arabicNumber > 1000) {
			return ZERO_WORD;  
		}
		
		if (arabicNumber == 1000) 
			return UNITS[1] + " nga\u0300n";

		// Index 0 of the split is read as the units digit, then tens, then hundreds. For 105 that
		// is units 5, tens 0, hundreds 1.
		ArrayList<Integer> digits = NodeUtils.splitDigits(arabicNumber, 1);
		int units = digits.get(0);
		int tens = digits.size() > 1 ? digits.get(1) : 0;
		int hundreds = digits.size() > 2 ? digits.get(2) : 0;

		ArrayList<String> result = new ArrayList<>();

		// Hundreds
		if (hundreds != 0) {
			NodeUtils.append(result, UNITS[hundreds]);
			NodeUtils.append(result, "tr\u0103m");			
		}

		// tens
		if (tens != 0) {
			if (tens == 1) {
				NodeUtils.append(result, "m\u01b0\u01a1\u0300i");
			} else {  
				NodeUtils.append(result, UNITS[tens]);
				NodeUtils.append(result, "m\u01b0\u01a1i");
			}
		}

		// Units
		if (units != 0) {
			// marks the empty tens place after the hundreds
			if (hundreds != 0 && tens == 0)
				NodeUtils.append(result, "le\u0309");

			// After a tens digit above 1, a unit of 1 uses its own word instead of UNITS[1], and
			// after any nonzero tens digit, 5 uses another form. So 105 ends with the empty-tens
			// marker and UNITS[5], while 115 ends with the ten word and the other five.
			if (units == 1 && tens > 1)
				NodeUtils.append(result, "m\u00f4\u0301t");
			else if (units == 5 && tens != 0) 
				NodeUtils.append(result, "l\u0103m");
			else
				NodeUtils.append(result, UNITS[units]);				
		}	
		return MessageFormatter.join(" ", result.toArray(new String[0]));
	}	

}
