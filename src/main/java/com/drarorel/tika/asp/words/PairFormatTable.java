/*
 * Maps a pair of ints to an IntPair through two static tables that the static initializer fills
 * once, and keeps a separate set of pairs for membership tests. findEntry returns early when
 * forcing all match cases with a first value of 24. Otherwise it prefers the strict table only in
 * forcing mode, falls back to the default table, and returns null when neither holds the key.
 * containsPair reads only the set, which holds just 17,25 and 25,17. Lookups build new PairKey
 * objects, so they hit only if PairKey compares by its two values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

import java.util.HashMap;

/// Lookup table of format pairs; strict entries are checked first when all match cases are forced.
final class PairFormatTable
{
	static IntPair findEntry(int pair1, int pair2, boolean forceAllMatchCases)
	{
		// In forcing mode, a first value of 24 gives a new IntPair(6, 1) for any second value.
		// Without forcing, 24 reaches the tables, and no key there starts with 24, so the result
		// is null.
		if (forceAllMatchCases && pair1 == 24)
			return new IntPair(6, 1);

		PairKey key = new PairKey(pair1, pair2);

		IntPair result = null;
		// Example: 2,1 gives 4,3 when forcing and 3,5 otherwise. A strict miss such as 1,30 falls
		// through to the default table and gives 0,1 in both modes.
		if (forceAllMatchCases && strictEntries.containsKey(key))
			result = strictEntries.get(key);
		else if (defaultEntries.containsKey(key))
			result = defaultEntries.get(key);

		// Null means the key is in neither table, so callers must handle it.
		return result;
	}

	static boolean containsPair(int pair1, int pair2)
	{
		return pairSet.contains(new PairKey(pair1, pair2));
	}

	/**
	 * Used in both modes. Its keys start with 1, 2, 5, 6, 7, 14, 17, 25 or 29.
	 */
	private static HashMap<PairKey, IntPair> defaultEntries = new HashMap<PairKey, IntPair>();
	/**
	 * Read only when findEntry forces all match cases. Its keys start with 2, 17 or 25, and each
	 * key starting with 17 or 25 maps to 0,1.
	 */
	private static HashMap<PairKey, IntPair> strictEntries = new HashMap<PairKey, IntPair>();
	/**
	 * Kept apart from both tables, so adding a table entry never changes what containsPair
	 * answers.
	 */
	private static ObjectSet<PairKey> pairSet = new ObjectSet<PairKey>();

	static
	{
	// Each key appears once per table, so the order of these puts does not decide any result.
	NodeUtils.put(defaultEntries, new PairKey(1, 30), new IntPair(0, 1));
	NodeUtils.put(defaultEntries, new PairKey(2, 1), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(2, 5), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(2, 7), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(2, 15), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(2, 16), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(2, 17), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(2, 25), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(2, 30), new IntPair(5, 2));
	NodeUtils.put(defaultEntries, new PairKey(6, 1), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 14), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 24), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 15), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 16), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 17), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 25), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(6, 30), new IntPair(5, 2));
	NodeUtils.put(defaultEntries, new PairKey(7, 1), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(7, 14), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(7, 15), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(7, 16), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(7, 17), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(7, 25), new IntPair(3, 5));
	NodeUtils.put(defaultEntries, new PairKey(7, 30), new IntPair(5, 2));
	NodeUtils.put(defaultEntries, new PairKey(17, 1), new IntPair(3, 5));
	// This key gives 7,6 without forcing but 0,1 when forcing, because the strict table wins then.
	NodeUtils.put(defaultEntries, new PairKey(17, 25), new IntPair(7, 6));
	NodeUtils.put(defaultEntries, new PairKey(25, 5), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(25, 15), new IntPair(7, 6));
	NodeUtils.put(defaultEntries, new PairKey(25, 16), new IntPair(7, 6));
	NodeUtils.put(defaultEntries, new PairKey(25, 17), new IntPair(7, 6));
	NodeUtils.put(defaultEntries, new PairKey(29, 2), new IntPair(0, 1));
	NodeUtils.put(defaultEntries, new PairKey(29, 6), new IntPair(0, 1));
	NodeUtils.put(defaultEntries, new PairKey(29, 7), new IntPair(0, 1));
	NodeUtils.put(defaultEntries, new PairKey(29, 30), new IntPair(0, 1));
	NodeUtils.put(defaultEntries, new PairKey(1, 5), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 1), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 2), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 6), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 7), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 14), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 24), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 15), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 16), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 17), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 25), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(5, 30), new IntPair(5, 3));
	NodeUtils.put(defaultEntries, new PairKey(14, 5), new IntPair(6, 4));
	NodeUtils.put(defaultEntries, new PairKey(17, 5), new IntPair(6, 4));
	// Both orders of 17 and 25 are added, so containsPair answers the same for either order of
	// that pair.
	pairSet.add(new PairKey(25, 17));
	pairSet.add(new PairKey(17, 25));
	// Some strict entries repeat the default result, such as 2,5 giving 6,4 and 2,30 giving 5,2,
	// so forcing does not change those answers.
	NodeUtils.put(strictEntries, new PairKey(17, 25), new IntPair(0, 1));
	NodeUtils.put(strictEntries, new PairKey(25, 5), new IntPair(0, 1));
	NodeUtils.put(strictEntries, new PairKey(25, 15), new IntPair(0, 1));
	NodeUtils.put(strictEntries, new PairKey(25, 16), new IntPair(0, 1));
	// 25,17 has no default entry, so without forcing findEntry returns null for it.
	NodeUtils.put(strictEntries, new PairKey(25, 17), new IntPair(0, 1));
	NodeUtils.put(strictEntries, new PairKey(2, 1), new IntPair(4, 3));
	NodeUtils.put(strictEntries, new PairKey(2, 5), new IntPair(6, 4));
	NodeUtils.put(strictEntries, new PairKey(2, 7), new IntPair(6, 3));
	NodeUtils.put(strictEntries, new PairKey(2, 15), new IntPair(4, 3));
	NodeUtils.put(strictEntries, new PairKey(2, 16), new IntPair(4, 3));
	NodeUtils.put(strictEntries, new PairKey(2, 17), new IntPair(4, 3));
	NodeUtils.put(strictEntries, new PairKey(2, 25), new IntPair(4, 3));
	NodeUtils.put(strictEntries, new PairKey(2, 30), new IntPair(5, 2));

	}

}
