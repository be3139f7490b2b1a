/*
 * Holds a fixed set of 173 integer keys and answers membership for them through isNonSpacingMark.
 * The static initializer fills the set once before any call can reach it, storing each key with
 * the value 0 in a ChangeSet, and no shown code changes it afterwards.
 */
package tika.words.internal;

final class NonSpacingMarks
{
    /**
     * Used purely as a set: isNonSpacingMark checks only whether a key is present, so the stored
     * value 0 is never read here.
     */
    private static ChangeSet nonSpacingMarks;
    
    /**
     * An exact key lookup with no range test. The table holds 769 and 771 but not 770, so 770
     * returns false even though both of its neighbours are keys.
     */
    public static boolean isNonSpacingMark(final int value) {
        return NonSpacingMarks.nonSpacingMarks.containsKey(value);
    }
    
    static {
        nonSpacingMarks = new ChangeSet();
        // The smallest key is 768. This first group is sparse: 770, 772 to 774 and 776 are left
        // out.
        NonSpacingMarks.nonSpacingMarks.put(768, 0);
        NonSpacingMarks.nonSpacingMarks.put(769, 0);
        NonSpacingMarks.nonSpacingMarks.put(771, 0);
        NonSpacingMarks.nonSpacingMarks.put(775, 0);
        NonSpacingMarks.nonSpacingMarks.put(777, 0);
        // Keys 790 through 793 form a contiguous block, followed by 796 through 800 after a gap of
        // two.
        NonSpacingMarks.nonSpacingMarks.put(790, 0);
        NonSpacingMarks.nonSpacingMarks.put(791, 0);
        NonSpacingMarks.nonSpacingMarks.put(792, 0);
        NonSpacingMarks.nonSpacingMarks.put(793, 0);
        NonSpacingMarks.nonSpacingMarks.put(796, 0);
        NonSpacingMarks.nonSpacingMarks.put(797, 0);
        NonSpacingMarks.nonSpacingMarks.put(798, 0);
        NonSpacingMarks.nonSpacingMarks.put(799, 0);
        NonSpacingMarks.nonSpacingMarks.put(800, 0);
        // The runs 803 to 806 and 809 to 819 follow; the second holds eleven keys, the longest in
        // this first group.
        NonSpacingMarks.nonSpacingMarks.put(803, 0);
        NonSpacingMarks.nonSpacingMarks.put(804, 0);
        NonSpacingMarks.nonSpacingMarks.put(805, 0);
        NonSpacingMarks.nonSpacingMarks.put(806, 0);
        NonSpacingMarks.nonSpacingMarks.put(809, 0);
        NonSpacingMarks.nonSpacingMarks.put(810, 0);
        NonSpacingMarks.nonSpacingMarks.put(811, 0);
        NonSpacingMarks.nonSpacingMarks.put(812, 0);
        NonSpacingMarks.nonSpacingMarks.put(813, 0);
        NonSpacingMarks.nonSpacingMarks.put(814, 0);
        NonSpacingMarks.nonSpacingMarks.put(815, 0);
        NonSpacingMarks.nonSpacingMarks.put(816, 0);
        NonSpacingMarks.nonSpacingMarks.put(817, 0);
        NonSpacingMarks.nonSpacingMarks.put(818, 0);
        NonSpacingMarks.nonSpacingMarks.put(819, 0);
        // The first group ends with 825 to 828 and short runs up to 858. The keys 838, 842 to 844,
        // 847 to 850 and 855 to 856 are skipped, so 45 keys fall below 1000.
        NonSpacingMarks.nonSpacingMarks.put(825, 0);
        NonSpacingMarks.nonSpacingMarks.put(826, 0);
        NonSpacingMarks.nonSpacingMarks.put(827, 0);
        NonSpacingMarks.nonSpacingMarks.put(828, 0);
        NonSpacingMarks.nonSpacingMarks.put(837, 0);
        NonSpacingMarks.nonSpacingMarks.put(839, 0);
        NonSpacingMarks.nonSpacingMarks.put(840, 0);
        NonSpacingMarks.nonSpacingMarks.put(841, 0);
        NonSpacingMarks.nonSpacingMarks.put(845, 0);
        NonSpacingMarks.nonSpacingMarks.put(846, 0);
        NonSpacingMarks.nonSpacingMarks.put(851, 0);
        NonSpacingMarks.nonSpacingMarks.put(852, 0);
        NonSpacingMarks.nonSpacingMarks.put(853, 0);
        NonSpacingMarks.nonSpacingMarks.put(854, 0);
        NonSpacingMarks.nonSpacingMarks.put(857, 0);
        NonSpacingMarks.nonSpacingMarks.put(858, 0);
        // Keys 1425 through 1465 are one unbroken run of 41 values. 1466 is absent, and the run
        // resumes at 1467.
        NonSpacingMarks.nonSpacingMarks.put(1425, 0);
        NonSpacingMarks.nonSpacingMarks.put(1426, 0);
        NonSpacingMarks.nonSpacingMarks.put(1427, 0);
        NonSpacingMarks.nonSpacingMarks.put(1428, 0);
        NonSpacingMarks.nonSpacingMarks.put(1429, 0);
        NonSpacingMarks.nonSpacingMarks.put(1430, 0);
        NonSpacingMarks.nonSpacingMarks.put(1431, 0);
        NonSpacingMarks.nonSpacingMarks.put(1432, 0);
        NonSpacingMarks.nonSpacingMarks.put(1433, 0);
        NonSpacingMarks.nonSpacingMarks.put(1434, 0);
        NonSpacingMarks.nonSpacingMarks.put(1435, 0);
        NonSpacingMarks.nonSpacingMarks.put(1436, 0);
        NonSpacingMarks.nonSpacingMarks.put(1437, 0);
        NonSpacingMarks.nonSpacingMarks.put(1438, 0);
        NonSpacingMarks.nonSpacingMarks.put(1439, 0);
        NonSpacingMarks.nonSpacingMarks.put(1440, 0);
        NonSpacingMarks.nonSpacingMarks.put(1441, 0);
        NonSpacingMarks.nonSpacingMarks.put(1442, 0);
        NonSpacingMarks.nonSpacingMarks.put(1443, 0);
        NonSpacingMarks.nonSpacingMarks.put(1444, 0);
        NonSpacingMarks.nonSpacingMarks.put(1445, 0);
        NonSpacingMarks.nonSpacingMarks.put(1446, 0);
        NonSpacingMarks.nonSpacingMarks.put(1447, 0);
        NonSpacingMarks.nonSpacingMarks.put(1448, 0);
        NonSpacingMarks.nonSpacingMarks.put(1449, 0);
        NonSpacingMarks.nonSpacingMarks.put(1450, 0);
        NonSpacingMarks.nonSpacingMarks.put(1451, 0);
        NonSpacingMarks.nonSpacingMarks.put(1452, 0);
        NonSpacingMarks.nonSpacingMarks.put(1453, 0);
        NonSpacingMarks.nonSpacingMarks.put(1454, 0);
        NonSpacingMarks.nonSpacingMarks.put(1455, 0);
        NonSpacingMarks.nonSpacingMarks.put(1456, 0);
        NonSpacingMarks.nonSpacingMarks.put(1457, 0);
        NonSpacingMarks.nonSpacingMarks.put(1458, 0);
        NonSpacingMarks.nonSpacingMarks.put(1459, 0);
        NonSpacingMarks.nonSpacingMarks.put(1460, 0);
        NonSpacingMarks.nonSpacingMarks.put(1461, 0);
        NonSpacingMarks.nonSpacingMarks.put(1462, 0);
        NonSpacingMarks.nonSpacingMarks.put(1463, 0);
        NonSpacingMarks.nonSpacingMarks.put(1464, 0);
        NonSpacingMarks.nonSpacingMarks.put(1465, 0);
        // 1467 to 1469 continue the run. After that only 1471, 1476, 1477 and 1479 remain, so
        // 1470, 1472 to 1475 and 1478 are not keys.
        NonSpacingMarks.nonSpacingMarks.put(1467, 0);
        NonSpacingMarks.nonSpacingMarks.put(1468, 0);
        NonSpacingMarks.nonSpacingMarks.put(1469, 0);
        NonSpacingMarks.nonSpacingMarks.put(1471, 0);
        NonSpacingMarks.nonSpacingMarks.put(1476, 0);
        NonSpacingMarks.nonSpacingMarks.put(1477, 0);
        NonSpacingMarks.nonSpacingMarks.put(1479, 0);
        // Eleven consecutive keys, 1552 through 1562.
        NonSpacingMarks.nonSpacingMarks.put(1552, 0);
        NonSpacingMarks.nonSpacingMarks.put(1553, 0);
        NonSpacingMarks.nonSpacingMarks.put(1554, 0);
        NonSpacingMarks.nonSpacingMarks.put(1555, 0);
        NonSpacingMarks.nonSpacingMarks.put(1556, 0);
        NonSpacingMarks.nonSpacingMarks.put(1557, 0);
        NonSpacingMarks.nonSpacingMarks.put(1558, 0);
        NonSpacingMarks.nonSpacingMarks.put(1559, 0);
        NonSpacingMarks.nonSpacingMarks.put(1560, 0);
        NonSpacingMarks.nonSpacingMarks.put(1561, 0);
        NonSpacingMarks.nonSpacingMarks.put(1562, 0);
        // 1611 through 1631 are 21 consecutive keys. The next key is a lone 1648.
        NonSpacingMarks.nonSpacingMarks.put(1611, 0);
        NonSpacingMarks.nonSpacingMarks.put(1612, 0);
        NonSpacingMarks.nonSpacingMarks.put(1613, 0);
        NonSpacingMarks.nonSpacingMarks.put(1614, 0);
        NonSpacingMarks.nonSpacingMarks.put(1615, 0);
        NonSpacingMarks.nonSpacingMarks.put(1616, 0);
        NonSpacingMarks.nonSpacingMarks.put(1617, 0);
        NonSpacingMarks.nonSpacingMarks.put(1618, 0);
        NonSpacingMarks.nonSpacingMarks.put(1619, 0);
        NonSpacingMarks.nonSpacingMarks.put(1620, 0);
        NonSpacingMarks.nonSpacingMarks.put(1621, 0);
        NonSpacingMarks.nonSpacingMarks.put(1622, 0);
        NonSpacingMarks.nonSpacingMarks.put(1623, 0);
        NonSpacingMarks.nonSpacingMarks.put(1624, 0);
        NonSpacingMarks.nonSpacingMarks.put(1625, 0);
        NonSpacingMarks.nonSpacingMarks.put(1626, 0);
        NonSpacingMarks.nonSpacingMarks.put(1627, 0);
        NonSpacingMarks.nonSpacingMarks.put(1628, 0);
        NonSpacingMarks.nonSpacingMarks.put(1629, 0);
        NonSpacingMarks.nonSpacingMarks.put(1630, 0);
        NonSpacingMarks.nonSpacingMarks.put(1631, 0);
        NonSpacingMarks.nonSpacingMarks.put(1648, 0);
        // Three runs, 1750 to 1756, 1759 to 1768 and 1770 to 1773, split by the missing keys 1757,
        // 1758 and 1769.
        NonSpacingMarks.nonSpacingMarks.put(1750, 0);
        NonSpacingMarks.nonSpacingMarks.put(1751, 0);
        NonSpacingMarks.nonSpacingMarks.put(1752, 0);
        NonSpacingMarks.nonSpacingMarks.put(1753, 0);
        NonSpacingMarks.nonSpacingMarks.put(1754, 0);
        NonSpacingMarks.nonSpacingMarks.put(1755, 0);
        NonSpacingMarks.nonSpacingMarks.put(1756, 0);
        NonSpacingMarks.nonSpacingMarks.put(1759, 0);
        NonSpacingMarks.nonSpacingMarks.put(1760, 0);
        NonSpacingMarks.nonSpacingMarks.put(1761, 0);
        NonSpacingMarks.nonSpacingMarks.put(1762, 0);
        NonSpacingMarks.nonSpacingMarks.put(1763, 0);
        NonSpacingMarks.nonSpacingMarks.put(1764, 0);
        NonSpacingMarks.nonSpacingMarks.put(1765, 0);
        NonSpacingMarks.nonSpacingMarks.put(1766, 0);
        NonSpacingMarks.nonSpacingMarks.put(1767, 0);
        NonSpacingMarks.nonSpacingMarks.put(1768, 0);
        NonSpacingMarks.nonSpacingMarks.put(1770, 0);
        NonSpacingMarks.nonSpacingMarks.put(1771, 0);
        NonSpacingMarks.nonSpacingMarks.put(1772, 0);
        NonSpacingMarks.nonSpacingMarks.put(1773, 0);
        // 2260 to 2273 are fourteen consecutive keys. 2274 is skipped, and then 2275 and a single
        // 2303 follow.
        NonSpacingMarks.nonSpacingMarks.put(2260, 0);
        NonSpacingMarks.nonSpacingMarks.put(2261, 0);
        NonSpacingMarks.nonSpacingMarks.put(2262, 0);
        NonSpacingMarks.nonSpacingMarks.put(2263, 0);
        NonSpacingMarks.nonSpacingMarks.put(2264, 0);
        NonSpacingMarks.nonSpacingMarks.put(2265, 0);
        NonSpacingMarks.nonSpacingMarks.put(2266, 0);
        NonSpacingMarks.nonSpacingMarks.put(2267, 0);
        NonSpacingMarks.nonSpacingMarks.put(2268, 0);
        NonSpacingMarks.nonSpacingMarks.put(2269, 0);
        NonSpacingMarks.nonSpacingMarks.put(2270, 0);
        NonSpacingMarks.nonSpacingMarks.put(2271, 0);
        NonSpacingMarks.nonSpacingMarks.put(2272, 0);
        NonSpacingMarks.nonSpacingMarks.put(2273, 0);
        NonSpacingMarks.nonSpacingMarks.put(2275, 0);
        NonSpacingMarks.nonSpacingMarks.put(2303, 0);
        // Three isolated keys, none of which has a neighbour in the table.
        NonSpacingMarks.nonSpacingMarks.put(7618, 0);
        NonSpacingMarks.nonSpacingMarks.put(7626, 0);
        NonSpacingMarks.nonSpacingMarks.put(7679, 0);
        // The largest keys: 64286 on its own, then the six keys 64606 through 64611, which close
        // the table.
        NonSpacingMarks.nonSpacingMarks.put(64286, 0);
        NonSpacingMarks.nonSpacingMarks.put(64606, 0);
        NonSpacingMarks.nonSpacingMarks.put(64607, 0);
        NonSpacingMarks.nonSpacingMarks.put(64608, 0);
        NonSpacingMarks.nonSpacingMarks.put(64609, 0);
        NonSpacingMarks.nonSpacingMarks.put(64610, 0);
        NonSpacingMarks.nonSpacingMarks.put(64611, 0);
    }
}
