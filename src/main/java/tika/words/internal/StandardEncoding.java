package tika.words.internal;

/**
 * Passes format 0 to PredefinedEncoding, so this encoding writes nothing and has size 0.
 */
final class StandardEncoding extends PredefinedEncoding
{

	public StandardEncoding()
	{
		super(0);
	}

	/**
	 * Returns the value mapped to a given char code, or 0 if the code is not mapped.
	 */
	public static int lookup(int code)
	{
		// The map returns Integer.MIN_VALUE for unmapped codes.
		int result = codeMap.lookupValue(code);
		if (result == Integer.MIN_VALUE)
			return 0;

		return result;
	}

	// Maps every code in [first, last] to the code minus the given offset.
	private static void mapRange(int first, int last, int offset)
	{
		for (int code = first; code <= last; code++)
		{
			codeMap.set(code, code - offset);
		}
	}

	private static IntCodeMap codeMap = new IntCodeMap();
	static
	{
		// Initialize character map.
		mapRange(0x20, 0x7E, 0x1F);
		mapRange(0xA1, 0xAF, 0x41);
		mapRange(0xB1, 0xB4, 0x42);
		mapRange(0xB6, 0xBD, 0x43);
		mapRange(0xBF, 0xBF, 0x44);
		mapRange(0xC1, 0xC8, 0x45);
		mapRange(0xCA, 0xCB, 0x46);
		mapRange(0xCD, 0xD0, 0x47);
		codeMap.set(0xE1, 0x8A);
		codeMap.set(0xE3, 0x8B);
		mapRange(0xE8, 0xEB, 0x5C);
		codeMap.set(0xF1, 0x90);
		codeMap.set(0xF5, 0x91);
		mapRange(0xF8, 0xFB, 0x66);
	}
}
