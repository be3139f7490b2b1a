/*
 * Holds attribute values keyed by integer and puts one static table of defaults behind them. When
 * the class loads, a static initializer fills DEFAULTS with booleans, ints, doubles, strings,
 * colors, borders and nulls. getParent hands that table back as the parent collection. Each typed
 * getter reads one key through the inherited getValueOrDefault and casts the result to the type
 * that key was given in the table. getDefaultValue reads a key straight from the table, with no
 * instance involved.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Instances keep the keys set on them. The getters below cast the stored Object, so they rely on
 * the value under each key they read having the runtime type shown in the default table.
 */
class PropertySource extends AttrCollection {

    // Default value for every attribute key; used as the fallback collection.
    private static PropertySource DEFAULTS = new PropertySource();

    static {
        // This block runs after the DEFAULTS field initializer, because static initialization goes
        // in textual order, so DEFAULTS already exists when these calls run. A value's runtime
        // type here decides which cast a getter can use: key 4154 is stored as an int, and
        // getZOrder casts it with (int).
        DEFAULTS.set(4, 0);
        DEFAULTS.set(119, false);
        DEFAULTS.set(120, false);
        DEFAULTS.set(121, false);
        DEFAULTS.set(122, false);
        DEFAULTS.set(123, false);
        DEFAULTS.set(124, false);
        DEFAULTS.set(125, false);
        DEFAULTS.set(126, false);
        DEFAULTS.set(127, false);
        DEFAULTS.set(128, 0);
        // These four keys hold results of NodeUtils.pointsToEmu rather than literals: 7.2 points
        // for 129 and 131, and 3.6 points for 130 and 132. The stored number therefore follows
        // that helper's conversion.
        DEFAULTS.set(129, NodeUtils.pointsToEmu(7.2d));
        DEFAULTS.set(131, NodeUtils.pointsToEmu(7.2d));
        DEFAULTS.set(130, NodeUtils.pointsToEmu(3.6d));
        DEFAULTS.set(132, NodeUtils.pointsToEmu(3.6d));
        DEFAULTS.set(133, 0);
        DEFAULTS.set(134, 0);
        DEFAULTS.set(135, 0);
        DEFAULTS.set(136, 0);
        DEFAULTS.set(137, 0);
        DEFAULTS.set(138, 0);
        DEFAULTS.set(187, true);
        DEFAULTS.set(188, false);
        DEFAULTS.set(189, false);
        DEFAULTS.set(190, false);
        DEFAULTS.set(191, false);
        DEFAULTS.set(192, "");
        DEFAULTS.set(193, "");
        DEFAULTS.set(194, 1);
        // This uses NodeUtils.pointsToUnits, not pointsToEmu, so 36 and 1 points are stored on
        // that helper's scale and not on the one used for 129 to 132.
        DEFAULTS.set(195, NodeUtils.pointsToUnits(36.0d));
        DEFAULTS.set(196, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(197, "Arial");
        DEFAULTS.set(240, false);
        DEFAULTS.set(241, false);
        DEFAULTS.set(242, false);
        DEFAULTS.set(243, false);
        DEFAULTS.set(244, false);
        DEFAULTS.set(245, false);
        DEFAULTS.set(246, false);
        DEFAULTS.set(247, false);
        DEFAULTS.set(248, false);
        DEFAULTS.set(249, false);
        DEFAULTS.set(250, false);
        DEFAULTS.set(251, false);
        DEFAULTS.set(252, false);
        DEFAULTS.set(253, false);
        DEFAULTS.set(254, false);
        DEFAULTS.set(255, false);
        DEFAULTS.set(256, 0);
        DEFAULTS.set(257, 0);
        DEFAULTS.set(258, 0);
        DEFAULTS.set(259, 0);
        DEFAULTS.set(261, 0);
        DEFAULTS.set(260, 0);
        DEFAULTS.set(404, 0);
        DEFAULTS.set(402, 0);
        DEFAULTS.set(401, 0);
        DEFAULTS.set(403, 0);
        DEFAULTS.set(391, "");
        // Color defaults are Color2 objects, so code reading these keys needs a Color2 cast, not a
        // numeric one.
        DEFAULTS.set(263, Color2.BLACK);
        DEFAULTS.set(264, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(265, 0);
        DEFAULTS.set(266, 0);
        DEFAULTS.set(316, false);
        DEFAULTS.set(317, false);
        DEFAULTS.set(318, false);
        DEFAULTS.set(319, false);
        // Some keys get null as their default. Reading such a key with a primitive cast, as the
        // getters below do for other keys, would throw NullPointerException when unboxing.
        DEFAULTS.set(325, null);
        DEFAULTS.set(326, null);
        DEFAULTS.set(327, 0);
        DEFAULTS.set(328, 0);
        DEFAULTS.set(329, 0);
        DEFAULTS.set(330, 0);
        DEFAULTS.set(331, 0);
        DEFAULTS.set(332, 0);
        DEFAULTS.set(333, 0);
        DEFAULTS.set(334, 0);
        DEFAULTS.set(335, 0);
        DEFAULTS.set(336, 0);
        DEFAULTS.set(337, null);
        DEFAULTS.set(338, null);
        DEFAULTS.set(339, 0);
        DEFAULTS.set(340, 0);
        DEFAULTS.set(341, null);
        DEFAULTS.set(342, null);
        DEFAULTS.set(343, null);
        DEFAULTS.set(344, 0);
        DEFAULTS.set(378, true);
        DEFAULTS.set(379, true);
        DEFAULTS.set(380, true);
        DEFAULTS.set(381, false);
        DEFAULTS.set(382, false);
        DEFAULTS.set(383, true);
        DEFAULTS.set(384, 0);
        DEFAULTS.set(385, Color2.WHITE);
        DEFAULTS.set(386, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(387, Color2.WHITE);
        DEFAULTS.set(388, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(395, 0);
        DEFAULTS.set(396, 0);
        DEFAULTS.set(397, 0);
        DEFAULTS.set(398, 0);
        DEFAULTS.set(399, 0);
        DEFAULTS.set(400, 0);
        DEFAULTS.set(405, 0);
        DEFAULTS.set(406, 0);
        DEFAULTS.set(407, null);
        DEFAULTS.set(408, 0);
        DEFAULTS.set(409, 0);
        DEFAULTS.set(410, 0);
        DEFAULTS.set(411, 0);
        DEFAULTS.set(441, false);
        DEFAULTS.set(442, false);
        DEFAULTS.set(443, true);
        DEFAULTS.set(444, true);
        DEFAULTS.set(445, true);
        DEFAULTS.set(446, false);
        DEFAULTS.set(447, false);
        // Key 448 uses Color2.EMPTY, unlike its neighbours 450, 385 and 387, which use
        // Color2.WHITE.
        DEFAULTS.set(448, Color2.EMPTY);
        DEFAULTS.set(449, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(450, Color2.WHITE);
        DEFAULTS.set(452, 0);
        DEFAULTS.set(458, 0);
        DEFAULTS.set(459, 9525);
        DEFAULTS.set(461, 0);
        DEFAULTS.set(462, 0);
        DEFAULTS.set(463, null);
        DEFAULTS.set(464, 0);
        DEFAULTS.set(465, 0);
        DEFAULTS.set(466, 1);
        DEFAULTS.set(467, 1);
        DEFAULTS.set(468, 1);
        DEFAULTS.set(469, 1);
        DEFAULTS.set(470, 2);
        DEFAULTS.set(471, 2);
        DEFAULTS.set(507, false);
        DEFAULTS.set(508, true);
        DEFAULTS.set(509, true);
        DEFAULTS.set(510, true);
        DEFAULTS.set(511, false);
        DEFAULTS.set(505, false);
        DEFAULTS.set(512, 0);
        // These two colors are built from RGB components, 128,128,128 and 203,203,203, once at
        // class load.
        DEFAULTS.set(513, Color2.fromRgb(128, 128, 128));
        DEFAULTS.set(514, Color2.fromRgb(203, 203, 203));
        DEFAULTS.set(516, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(517, 25400);
        DEFAULTS.set(518, 25400);
        DEFAULTS.set(519, 0);
        DEFAULTS.set(520, 0);
        DEFAULTS.set(521, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(522, 0);
        DEFAULTS.set(523, 0);
        DEFAULTS.set(524, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(525, 0);
        DEFAULTS.set(526, 0);
        DEFAULTS.set(527, 256);
        DEFAULTS.set(528, 0);
        DEFAULTS.set(529, 0);
        DEFAULTS.set(574, false);
        DEFAULTS.set(575, false);
        DEFAULTS.set(576, 1);
        DEFAULTS.set(577, 0);
        DEFAULTS.set(578, 0);
        DEFAULTS.set(579, 65536);
        DEFAULTS.set(580, 0);
        DEFAULTS.set(581, 0);
        DEFAULTS.set(582, 65536);
        DEFAULTS.set(583, 0);
        DEFAULTS.set(584, 0);
        DEFAULTS.set(585, 256);
        DEFAULTS.set(586, 32768);
        DEFAULTS.set(587, 32768);
        DEFAULTS.set(639, false);
        DEFAULTS.set(640, 0);
        DEFAULTS.set(641, 65536);
        DEFAULTS.set(642, 5);
        DEFAULTS.set(643, 12700);
        DEFAULTS.set(644, 0);
        DEFAULTS.set(645, 457200);
        DEFAULTS.set(646, 0);
        DEFAULTS.set(647, Color2.BLACK);
        DEFAULTS.set(648, Color2.BLACK);
        DEFAULTS.set(700, false);
        DEFAULTS.set(701, false);
        DEFAULTS.set(702, false);
        DEFAULTS.set(703, true);
        DEFAULTS.set(704, 0);
        DEFAULTS.set(705, 0);
        DEFAULTS.set(706, 100);
        DEFAULTS.set(707, 0);
        DEFAULTS.set(708, 0);
        DEFAULTS.set(709, 0);
        DEFAULTS.set(710, 0);
        DEFAULTS.set(711, 0);
        DEFAULTS.set(712, 0);
        DEFAULTS.set(713, 0);
        DEFAULTS.set(714, 30000);
        DEFAULTS.set(715, 1250000);
        DEFAULTS.set(716, -1250000);
        DEFAULTS.set(717, 9000000);
        DEFAULTS.set(718, 32768);
        DEFAULTS.set(719, -32768);
        DEFAULTS.set(720, -8847360);
        DEFAULTS.set(721, 50);
        DEFAULTS.set(722, 20000);
        DEFAULTS.set(723, 50000);
        DEFAULTS.set(724, 0);
        DEFAULTS.set(725, 10000);
        DEFAULTS.set(726, 38000);
        DEFAULTS.set(727, -50000);
        DEFAULTS.set(728, 0);
        DEFAULTS.set(729, 10000);
        DEFAULTS.set(730, 38000);
        DEFAULTS.set(763, true);
        DEFAULTS.set(764, false);
        DEFAULTS.set(765, true);
        DEFAULTS.set(766, true);
        DEFAULTS.set(767, false);
        DEFAULTS.set(771, 3);
        DEFAULTS.set(772, 1);
        DEFAULTS.set(773, 1);
        DEFAULTS.set(774, 1);
        DEFAULTS.set(777, 0);
        DEFAULTS.set(778, 0);
        DEFAULTS.set(826, false);
        DEFAULTS.set(827, false);
        DEFAULTS.set(828, false);
        DEFAULTS.set(830, false);
        DEFAULTS.set(832, 3);
        DEFAULTS.set(833, NodeUtils.pointsToEmu(6));
        DEFAULTS.set(834, 0);
        DEFAULTS.set(835, 3);
        DEFAULTS.set(836, NodeUtils.pointsToEmu(9));
        DEFAULTS.set(837, 0);
        DEFAULTS.set(889, false);
        DEFAULTS.set(890, false);
        DEFAULTS.set(891, true);
        DEFAULTS.set(892, false);
        DEFAULTS.set(893, false);
        DEFAULTS.set(894, false);
        DEFAULTS.set(895, false);
        DEFAULTS.set(896, "");
        DEFAULTS.set(897, "");
        DEFAULTS.set(4157, "");
        DEFAULTS.set(898, "");
        DEFAULTS.set(899, null);
        DEFAULTS.set(900, NodeUtils.pointsToEmu(9));
        DEFAULTS.set(901, 0);
        DEFAULTS.set(902, NodeUtils.pointsToEmu(9));
        DEFAULTS.set(903, 0);
        DEFAULTS.set(909, "");
        DEFAULTS.set(910, "");
        DEFAULTS.set(911, 0);
        DEFAULTS.set(913, 0);
        DEFAULTS.set(912, 2);
        DEFAULTS.set(914, 2);
        DEFAULTS.set(915, 1000);
        DEFAULTS.set(916, 0);
        DEFAULTS.set(919, "");
        // Key 944 defaults to true, so isLayoutLocked returns true unless the key is set
        // otherwise. Key 954, read by getBehindText, defaults to false.
        DEFAULTS.set(944, true);
        DEFAULTS.set(945, false);
        DEFAULTS.set(946, false);
        DEFAULTS.set(947, false);
        DEFAULTS.set(948, false);
        DEFAULTS.set(950, true);
        DEFAULTS.set(951, false);
        DEFAULTS.set(952, false);
        DEFAULTS.set(953, false);
        DEFAULTS.set(954, false);
        DEFAULTS.set(955, false);
        DEFAULTS.set(956, false);
        DEFAULTS.set(957, false);
        DEFAULTS.set(958, false);
        DEFAULTS.set(959, true);
        DEFAULTS.set(1280, -1);
        DEFAULTS.set(1281, 0);
        DEFAULTS.set(1284, null);
        DEFAULTS.set(1285, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(1286, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(1287, 12);
        DEFAULTS.set(1288, null);
        DEFAULTS.set(1289, NodeUtils.pointsToUnits(1.0d));
        DEFAULTS.set(1340, false);
        DEFAULTS.set(1341, false);
        DEFAULTS.set(1342, false);
        DEFAULTS.set(1343, false);
        DEFAULTS.set(4096, 0);
        // Key 4097 defaults to 3, not 0, so getWrapType returns 3 and isInline returns false for a
        // fresh instance.
        DEFAULTS.set(4097, 3);
        DEFAULTS.set(4098, 0);
        DEFAULTS.set(4099, false);
        DEFAULTS.set(4125, 0);
        DEFAULTS.set(4126, 0);
        DEFAULTS.set(4127, 21600);
        DEFAULTS.set(4128, 21600);
        DEFAULTS.set(4102, null);
        DEFAULTS.set(4103, "");
        DEFAULTS.set(4104, "");
        // Each of 4106 to 4109 gets its own Border instance rather than all four sharing one
        // object.
        DEFAULTS.set(4106, new Border());
        DEFAULTS.set(4107, new Border());
        DEFAULTS.set(4108, new Border());
        DEFAULTS.set(4109, new Border());
        DEFAULTS.set(4111, null);
        DEFAULTS.set(4110, null);
        DEFAULTS.set(4112, null);
        DEFAULTS.set(4113, "");
        DEFAULTS.set(4114, "");
        DEFAULTS.set(4115, "");
        DEFAULTS.set(4116, false);
        DEFAULTS.set(4117, false);
        DEFAULTS.set(4118, 0);
        DEFAULTS.set(4119, 0);
        DEFAULTS.set(4120, "");
        DEFAULTS.set(4121, 255);
        DEFAULTS.set(4122, 255);
        DEFAULTS.set(4124, 0);
        // These are double literals because getLeft and getTop cast the Object to double, which
        // needs a Double at runtime. An Integer 0 here would throw ClassCastException on those
        // reads.
        DEFAULTS.set(4129, 0.0d);
        DEFAULTS.set(4130, 0.0d);
        DEFAULTS.set(4131, 0.0d);
        DEFAULTS.set(4132, 0.0d);
        DEFAULTS.set(1986, 0);
        DEFAULTS.set(1987, 0);
        DEFAULTS.set(1984, 0);
        DEFAULTS.set(1985, 0);
        DEFAULTS.set(1988, 1);
        DEFAULTS.set(1989, 1);
        // Key 4154, read by getZOrder, defaults to 0.
        DEFAULTS.set(4154, 0);
        DEFAULTS.set(4155, 0);
        DEFAULTS.set(1855, false);
        DEFAULTS.set(4146, 0);
        DEFAULTS.set(4143, 0);
        DEFAULTS.set(4145, 0);
        DEFAULTS.set(4144, 0);
        DEFAULTS.set(1927, null);
        DEFAULTS.set(1981, false);
        DEFAULTS.set(1921, null);
        DEFAULTS.set(1983, false);
        DEFAULTS.set(1922, null);
        DEFAULTS.set(1980, true);
        DEFAULTS.set(1926, null);
        DEFAULTS.set(1982, false);
        DEFAULTS.set(1928, null);
        DEFAULTS.set(1923, null);
        DEFAULTS.set(1924, null);
        DEFAULTS.set(1925, null);
        DEFAULTS.set(4160, 0.0d);
        DEFAULTS.set(4161, 0.0d);
    }

    /**
     * Unboxes key 944 as a boolean. The table's default for 944 is true.
     */
    final boolean isLayoutLocked() {
        return (boolean) getValueOrDefault(944);
    }

    /**
     * Unboxes key 954. Its default is false.
     */
    final boolean getBehindText() {
        return (boolean) getValueOrDefault(954);
    }

    /**
     * Reads key 4154 as an int. Its default is 0.
     */
    final int getZOrder() {
        return (int) getValueOrDefault(4154);
    }

    /**
     * Reads key 4097. Its default is 3, and isInline compares this result with 0.
     */
    final int getWrapType() {
        return (int) getValueOrDefault(4097);
    }

    /**
     * Reads key 4098. Its default is 0.
     */
    final int getWrapSide() {
        return (int) getValueOrDefault(4098);
    }

    /**
     * Reads key 911. Its default is 0.
     */
    final int getHorizontalAlignment() {
        return (int) getValueOrDefault(911);
    }

    /**
     * Reads key 913. Its default is 0.
     */
    final int getVerticalAlignment() {
        return (int) getValueOrDefault(913);
    }

    /**
     * Reads key 912. Its default is 2.
     */
    final int getRelativeHorizontalPosition() {
        return (int) getValueOrDefault(912);
    }

    /**
     * Reads key 914. Its default is 2, the same as key 912.
     */
    final int getRelativeVerticalPosition() {
        return (int) getValueOrDefault(914);
    }

    /**
     * Casts key 4129 to double, which works only while the stored value is a Double, as the 0.0d
     * default is.
     */
    final double getLeft() {
        return (double) getValueOrDefault(4129);
    }

    /**
     * Casts key 4130 to double. Its default is 0.0d.
     */
    final double getTop() {
        return (double) getValueOrDefault(4130);
    }

    /**
     * Derived from getWrapType alone, with no key of its own. With the table's 3 for key 4097, 3
     * == 0 is false, so a fresh instance is not inline. Storing 0 under 4097 makes this return
     * true.
     */
    final boolean isInline() {
        return getWrapType() == 0;
    }

    /**
     * Every instance, whatever it holds, reports the same static DEFAULTS as its parent, so one
     * table backs all instances.
     */
    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    /**
     * Static lookup on DEFAULTS itself, so any values set on an instance never affect the result.
     * For key 4097 it yields 3.
     */
    static Object getDefaultValue(int key) {
        return DEFAULTS.getValueOrDefault(key);
    }

}
