/*
 * Maps ordered pairs of two small integers to BlockSizer values through a main table and an
 * alternative table, and keeps a separate set of listed pairs. All three are filled once in the
 * static block and afterwards only read by find and isListed. Pairs are ordered, so (2, 5) and (5,
 * 2) are distinct keys with their own entries.
 */
package tika.words;

import java.util.HashMap;

import tika.words.internal.CollectionUtil;

/// <summary>
/// Таблицы соответствий пар значений и размеров блоков.
/// </summary>
final class FormatTable {
	/// <summary>
	/// Возвращает значение для пары (setIndex, level) или null.
	/// При allows сначала используется дополнительная таблица.
	/// </summary>
	static BlockSizer find(int setIndex, int level, boolean allows) {
		// With allows set, setIndex 24 returns a fresh (6, 1) for any level before either table is
		// consulted; without allows, 24 goes through the tables like any other index.
		if (allows && setIndex == 24) {
			return new BlockSizer(6, 1);
		}
		// HashMap matches this new key against stored ones by equals and hashCode, so lookups
		// depend on PairKey comparing by value.
		PairKey key = new PairKey(setIndex, level);
        BlockSizer result = null;

        // The alternative table wins only when allows is set and it holds the pair; otherwise the
        // main table is used. For example, (2, 1) gives (4, 3) with allows and (3, 5) without,
        // while (6, 1) gives (3, 5) either way because only the main table holds it.
        if (allows && altTable.containsKey(key)) {
			result = altTable.get(key);
        }
        else if (mainTable.containsKey(key)) {
			result = mainTable.get(key);
        }

		// Null when neither table has the pair, e.g. (3, 3).
		return result;
	}

	/// <summary>
	/// Проверяет, входит ли пара (setIndex, level) в набор pairSet.
	/// </summary>
	static boolean isListed(int setIndex, int level) {
		PairKey key = new PairKey(setIndex, level);
        boolean result;

        // Only (25, 17) and (17, 25) are in the set, so any other pair yields false.
        boolean isListed = pairSet.contains(key);

        result = isListed;

		return result;
	}

	private static HashMap<PairKey, BlockSizer> mainTable = new HashMap<PairKey, BlockSizer>();

	private static HashMap<PairKey, BlockSizer> altTable = new HashMap<PairKey, BlockSizer>();

	private static tika.words.internal.UniqueSet<PairKey> pairSet = new tika.words.internal.UniqueSet<PairKey>();

	static {
		// Main table: indexes 6 and 7 map to (3, 5) for their levels other than 30, and level 30
		// gives (5, 2) for indexes 2, 6 and 7. Index 5 maps to (6, 4) except at level 30, which
		// gives (5, 3).
		CollectionUtil.put(mainTable, new PairKey(1, 30), new BlockSizer(0, 1));

		CollectionUtil.put(mainTable, new PairKey(2, 1), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(2, 5), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(2, 7), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(2, 15), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(2, 16), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(2, 17), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(2, 25), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(2, 30), new BlockSizer(5, 2));

		CollectionUtil.put(mainTable, new PairKey(6, 1), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 14), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 24), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 15), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 16), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 17), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 25), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(6, 30), new BlockSizer(5, 2));

		CollectionUtil.put(mainTable, new PairKey(7, 1), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(7, 14), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(7, 15), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(7, 16), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(7, 17), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(7, 25), new BlockSizer(3, 5));

		CollectionUtil.put(mainTable, new PairKey(7, 30), new BlockSizer(5, 2));

		CollectionUtil.put(mainTable, new PairKey(17, 1), new BlockSizer(3, 5));

		// (17, 25), (25, 15), (25, 16) and (25, 17) take (7, 6), whereas (25, 5) and (17, 5) take
		// (6, 4).
		CollectionUtil.put(mainTable, new PairKey(17, 25), new BlockSizer(7, 6));

		CollectionUtil.put(mainTable, new PairKey(25, 5), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(25, 15), new BlockSizer(7, 6));

		CollectionUtil.put(mainTable, new PairKey(25, 16), new BlockSizer(7, 6));

		CollectionUtil.put(mainTable, new PairKey(25, 17), new BlockSizer(7, 6));

		CollectionUtil.put(mainTable, new PairKey(29, 2), new BlockSizer(0, 1));

		CollectionUtil.put(mainTable, new PairKey(29, 6), new BlockSizer(0, 1));

		CollectionUtil.put(mainTable, new PairKey(29, 7), new BlockSizer(0, 1));

		CollectionUtil.put(mainTable, new PairKey(29, 30), new BlockSizer(0, 1));

		CollectionUtil.put(mainTable, new PairKey(1, 5), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 1), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 2), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 6), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 7), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 14), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 24), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 15), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 16), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 17), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 25), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(5, 30), new BlockSizer(5, 3));

		CollectionUtil.put(mainTable, new PairKey(14, 5), new BlockSizer(6, 4));

		CollectionUtil.put(mainTable, new PairKey(17, 5), new BlockSizer(6, 4));

		pairSet.add(new PairKey(25, 17));

		pairSet.add(new PairKey(17, 25));

		// Alternative table: each pair containing 25 maps to (0, 1) here, replacing the main
		// table's (6, 4) or (7, 6) when allows is set.
		CollectionUtil.put(altTable, new PairKey(17, 25), new BlockSizer(0, 1));

		CollectionUtil.put(altTable, new PairKey(25, 5), new BlockSizer(0, 1));

		CollectionUtil.put(altTable, new PairKey(25, 15), new BlockSizer(0, 1));

		CollectionUtil.put(altTable, new PairKey(25, 16), new BlockSizer(0, 1));

		CollectionUtil.put(altTable, new PairKey(25, 17), new BlockSizer(0, 1));

		// Most index 2 entries give (4, 3) here instead of the main (3, 5); (2, 5) repeats the
		// main (6, 4), (2, 7) gives (6, 3), and (2, 30) repeats (5, 2).
		CollectionUtil.put(altTable, new PairKey(2, 1), new BlockSizer(4, 3));

		CollectionUtil.put(altTable, new PairKey(2, 5), new BlockSizer(6, 4));

		CollectionUtil.put(altTable, new PairKey(2, 7), new BlockSizer(6, 3));

		CollectionUtil.put(altTable, new PairKey(2, 15), new BlockSizer(4, 3));

		CollectionUtil.put(altTable, new PairKey(2, 16), new BlockSizer(4, 3));

		CollectionUtil.put(altTable, new PairKey(2, 17), new BlockSizer(4, 3));

		CollectionUtil.put(altTable, new PairKey(2, 25), new BlockSizer(4, 3));

		CollectionUtil.put(altTable, new PairKey(2, 30), new BlockSizer(5, 2));
	}
}
