package tika.words.internal;

public final class LzwStringTable {

	private byte[] suffixes;
	private short[] prefixes;
	private int[] lengths;

	private short[] hashTable;
	private short tableSize;

	// ********************************************************
	// ************** Public Methods ***********************
	// ********************************************************

	/**
	 * Creates a new instance of StringTable.
	 */
	public LzwStringTable() {
		suffixes = new byte[4096];
		prefixes = new short[4096];
		lengths = new int[4096];
		hashTable = new short[9973];
	}

	/**
	 * Adds a string specified by the prefix and suffix to the table.
	 * 
	 * @param prefixCode
	 *        code of the prefix string, or -1 for a root string
	 * @param suffixChar
	 *        byte appended to the prefix
	 * @return code of string
	 */
	public final int addString(short prefixCode, byte suffixChar) {
		// out of space
		if (tableSize >= 4096)
			return 0xFFFF;

		int index = hash(prefixCode, suffixChar);
		while (hashTable[index] != -1)
			index = (index + 2039) % 9973;

		hashTable[index] = tableSize;
		suffixes[tableSize] = suffixChar;
		if (prefixCode == -1) {
			prefixes[tableSize] = -1;
			lengths[tableSize] = 1;
		} else {
			prefixes[tableSize] = prefixCode;
			lengths[tableSize] = lengths[prefixCode] + 1;
		}
		return tableSize++;
	}

	/**
	 * Searches for a string specified by the prefix and suffix.
	 * 
	 * @param prefixCode
	 *        code of the prefix string, or -1 for a root string
	 * @param suffixChar
	 *        byte appended to the prefix
	 * @return code of the string, or -1 if not found
	 */
	public final short findString(short prefixCode, byte suffixChar) {
		// check if we are at a root string.
		if (prefixCode == -1)
			return (short) ((int) suffixChar & 0xFF);

		int index = hash(prefixCode, suffixChar), offset;
		while ((offset = hashTable[index]) != -1) {
			if ((prefixes[offset] == prefixCode) && (suffixes[offset] == suffixChar))
				return (short) offset;
			index = (index + 2039) % 9973;
		}
		return -1;
	}

	/**
	 * Resets the table and adds the root strings for the given number of bits.
	 * 
	 * @param bits
	 *        number of bits of a plain code
	 */
	public final void resetTable(int bits) {
		int max;
		tableSize = 0;

		for (int i = 0; i < 9973; i++)
			hashTable[i] = -1;

		max = (1 << bits) + 2;
		for (int i = 0; i < max; i++)
			addString((short) -1, (byte) i);
	}

	// ***********************************************************
	// ***************** Non-Public Methods ********************
	// ***********************************************************

	/**
	 * Calculates the hash value.
	 * 
	 * @param prefixCode
	 *        code of the prefix string
	 * @param suffixChar
	 *        byte appended to the prefix
	 * @return integer hash
	 */
	private static int hash(short prefixCode, byte suffixChar) {
		return ((int) (prefixCode ^ (short) (suffixChar << 8)) & 0xFFFF) % 9973;
	}
}
