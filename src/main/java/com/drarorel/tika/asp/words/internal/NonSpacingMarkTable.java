/*
 * Tests whether an int code point belongs to a fixed set stored as IntMap keys. Every stored value
 * is 0, and isNonSpacingMark ignores the values because it uses only containsKey.
 */
package com.drarorel.tika.asp.words.internal;

final class NonSpacingMarkTable
{
	public static boolean isNonSpacingMark(int c)
	{
		// Any value not listed returns false, including negative numbers and values above the
		// largest key, 64611. The set has gaps: 770 is absent even though 769 and 771 are present.
		return marks.containsKey(c);
	}

	/**
	 * Filled once in the static initializer and only read afterwards.
	 */
	private static IntMap marks;
	static
	{
		marks = new IntMap();
		// Keys are decimal and entered in ascending order. This first block skips values such as
		// 770, 772–774 and 776, so each member has to be added individually.
		marks.put(768, 0);
		marks.put(769, 0);
		marks.put(771, 0);
		marks.put(775, 0);
		marks.put(777, 0);
		marks.put(790, 0);
		marks.put(791, 0);
		marks.put(792, 0);
		marks.put(793, 0);
		marks.put(796, 0);
		marks.put(797, 0);
		marks.put(798, 0);
		marks.put(799, 0);
		marks.put(800, 0);
		marks.put(803, 0);
		marks.put(804, 0);
		marks.put(805, 0);
		marks.put(806, 0);
		marks.put(809, 0);
		marks.put(810, 0);
		marks.put(811, 0);
		marks.put(812, 0);
		marks.put(813, 0);
		marks.put(814, 0);
		marks.put(815, 0);
		marks.put(816, 0);
		marks.put(817, 0);
		marks.put(818, 0);
		marks.put(819, 0);
		marks.put(825, 0);
		marks.put(826, 0);
		marks.put(827, 0);
		marks.put(828, 0);
		marks.put(837, 0);
		marks.put(839, 0);
		marks.put(840, 0);
		marks.put(841, 0);
		marks.put(845, 0);
		marks.put(846, 0);
		marks.put(851, 0);
		marks.put(852, 0);
		marks.put(853, 0);
		marks.put(854, 0);
		marks.put(857, 0);
		marks.put(858, 0);
		// A near-run from 1425 to 1479, with gaps at 1466, 1470, 1472–1475 and 1478.
		marks.put(1425, 0);
		marks.put(1426, 0);
		marks.put(1427, 0);
		marks.put(1428, 0);
		marks.put(1429, 0);
		marks.put(1430, 0);
		marks.put(1431, 0);
		marks.put(1432, 0);
		marks.put(1433, 0);
		marks.put(1434, 0);
		marks.put(1435, 0);
		marks.put(1436, 0);
		marks.put(1437, 0);
		marks.put(1438, 0);
		marks.put(1439, 0);
		marks.put(1440, 0);
		marks.put(1441, 0);
		marks.put(1442, 0);
		marks.put(1443, 0);
		marks.put(1444, 0);
		marks.put(1445, 0);
		marks.put(1446, 0);
		marks.put(1447, 0);
		marks.put(1448, 0);
		marks.put(1449, 0);
		marks.put(1450, 0);
		marks.put(1451, 0);
		marks.put(1452, 0);
		marks.put(1453, 0);
		marks.put(1454, 0);
		marks.put(1455, 0);
		marks.put(1456, 0);
		marks.put(1457, 0);
		marks.put(1458, 0);
		marks.put(1459, 0);
		marks.put(1460, 0);
		marks.put(1461, 0);
		marks.put(1462, 0);
		marks.put(1463, 0);
		marks.put(1464, 0);
		marks.put(1465, 0);
		marks.put(1467, 0);
		marks.put(1468, 0);
		marks.put(1469, 0);
		marks.put(1471, 0);
		marks.put(1476, 0);
		marks.put(1477, 0);
		marks.put(1479, 0);
		// 1552 through 1562 is fully contiguous.
		marks.put(1552, 0);
		marks.put(1553, 0);
		marks.put(1554, 0);
		marks.put(1555, 0);
		marks.put(1556, 0);
		marks.put(1557, 0);
		marks.put(1558, 0);
		marks.put(1559, 0);
		marks.put(1560, 0);
		marks.put(1561, 0);
		marks.put(1562, 0);
		// 1611 through 1631 is contiguous and is followed by the single value 1648.
		marks.put(1611, 0);
		marks.put(1612, 0);
		marks.put(1613, 0);
		marks.put(1614, 0);
		marks.put(1615, 0);
		marks.put(1616, 0);
		marks.put(1617, 0);
		marks.put(1618, 0);
		marks.put(1619, 0);
		marks.put(1620, 0);
		marks.put(1621, 0);
		marks.put(1622, 0);
		marks.put(1623, 0);
		marks.put(1624, 0);
		marks.put(1625, 0);
		marks.put(1626, 0);
		marks.put(1627, 0);
		marks.put(1628, 0);
		marks.put(1629, 0);
		marks.put(1630, 0);
		marks.put(1631, 0);
		marks.put(1648, 0);
		// Three runs: 1750–1756, 1759–1768 and 1770–1773.
		marks.put(1750, 0);
		marks.put(1751, 0);
		marks.put(1752, 0);
		marks.put(1753, 0);
		marks.put(1754, 0);
		marks.put(1755, 0);
		marks.put(1756, 0);
		marks.put(1759, 0);
		marks.put(1760, 0);
		marks.put(1761, 0);
		marks.put(1762, 0);
		marks.put(1763, 0);
		marks.put(1764, 0);
		marks.put(1765, 0);
		marks.put(1766, 0);
		marks.put(1767, 0);
		marks.put(1768, 0);
		marks.put(1770, 0);
		marks.put(1771, 0);
		marks.put(1772, 0);
		marks.put(1773, 0);
		// 2260–2273, followed by the lone values 2275 and 2303.
		marks.put(2260, 0);
		marks.put(2261, 0);
		marks.put(2262, 0);
		marks.put(2263, 0);
		marks.put(2264, 0);
		marks.put(2265, 0);
		marks.put(2266, 0);
		marks.put(2267, 0);
		marks.put(2268, 0);
		marks.put(2269, 0);
		marks.put(2270, 0);
		marks.put(2271, 0);
		marks.put(2272, 0);
		marks.put(2273, 0);
		marks.put(2275, 0);
		marks.put(2303, 0);
		// The rest are isolated keys and the run 64606–64611. All keys are below 65536, so a char
		// widened to int can match any entry.
		marks.put(7618, 0);
		marks.put(7626, 0);
		marks.put(7679, 0);
		marks.put(64286, 0);
		marks.put(64606, 0);
		marks.put(64607, 0);
		marks.put(64608, 0);
		marks.put(64609, 0);
		marks.put(64610, 0);
		marks.put(64611, 0);
	}
}
