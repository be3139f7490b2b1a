/*
 * Maps chart style numbers 1 to 48 to line, fill and flag specs. (index - 1) / 8 picks one of six
 * groups for widths, flags, line specs and overrides. (index - 1) % 8 picks one of eight colour
 * and stop slots. Index 41 has its own colours and stops.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class StyleTable {
    static LineShape getStyleSpec(int index) {
        checkStyle(index);
        // For example, index 35 falls in group 4 and colour slot 2, which gives colours {4} and
        // null stops.
        int groupIndex = (index - 1) / 8;
        int[] colors = getStyleColors(index);
        ElementContext[] stops = getStyleStops(index);
        // The group's width is given in pixels and converted to points: group 0 uses 3.
        float width = (float) NodeUtils.pixelToPoint(styleWidths[groupIndex]);
        return new LineShape(0, colors, stops, width);
    }

    static ChartLayoutEntry getFlaggedStyle(int index, boolean accent) {
        checkStyle(index);
        int groupIndex = (index - 1) / 8;
        // The accent flag table and the plain flag table are both indexed by group.
        int flag = accent ? styleFlagsOn[groupIndex] : styleFlagsOff[groupIndex];
        int[] colors = getStyleColors(index);
        ElementContext[] stops = getStyleStops(index);
        return new ChartLayoutEntry(flag, colors, stops);
    }

    static LineShape getStyleOverride(int index, boolean accent) {
        checkStyle(index);
        int groupIndex = (index - 1) / 8;
        // Outside indices 33 to 40, the group's override is returned. Only group 1 (indices 9 to
        // 16) has one; the other groups get null.
        LineShape spec = specOverrides[groupIndex];
        switch (index) {
            // Index 33 is the only case where accent matters: 92.5 percent with accent, 50
            // without.
            case 33: {
                spec = accent
                        ? new LineShape(0, 0, ChartConstants.percentRatio(92.5d))
                        : new LineShape(0, 0, ChartConstants.percentRatio(50.0d));
                break;
            }

            case 34:
                spec = new LineShape(0, ChartConstants.defaultSlotsAlt, ChartConstants.halfPercents);
                break;
            case 35:
                spec = new LineShape(0, 4, ChartConstants.percentRatio(50.0d));
                break;
            case 36:
                spec = new LineShape(0, 5, ChartConstants.percentRatio(50.0d));
                break;
            case 37:
                spec = new LineShape(0, 6, ChartConstants.percentRatio(50.0d));
                break;
            case 38:
                spec = new LineShape(0, 7, ChartConstants.percentRatio(50.0d));
                break;
            case 39:
                spec = new LineShape(0, 8, ChartConstants.percentRatio(50.0d));
                break;
            case 40:
                spec = new LineShape(0, 9, ChartConstants.percentRatio(50.0d));
                break;
            default:
                break;
        }
        return spec;
    }

    static LineShape getPlainStyle(int index) {
        checkStyle(index);
        int[] colors = getStyleColors(index);
        ElementContext[] stops = getStyleStops(index);
        return new LineShape(0, colors, stops);
    }

    static StyleVariant getLineSpec(int index) {
        checkStyle(index);
        int groupType = (index - 1) / 8;
        // Returns the shared instance from the table, which is null for groups 0 and 4.
        return lineSpecs[groupType];
    }

    private static void checkStyle(int i) {
        if (i <= 0 || i > 48) {
            throw new IllegalArgumentException("Style value must be in range between 1 and 48 inclusively.");
        }
    }

    private static int[] getStyleColors(int index) {
        int groupIndex = (index - 1) % 8;
        int[] colors = (int[]) styleColors[groupIndex];
        // Index 41 falls in colour slot 0 but replaces both colours and stops.
        if (index == 41) {
            colors = ChartConstants.zeroSlots;
        }
        return colors;
    }

    private static ElementContext[] getStyleStops(int index) {
        int groupIndex = (index - 1) % 8;
        ElementContext[] stops = (ElementContext[]) styleStops[groupIndex];
        if (index == 41) {
            stops = ChartConstants.fivePercents;
        }
        return stops;
    }

    private static Object[] styleColors = new Object[]{
            ChartConstants.zeroIndexes,
            ChartConstants.defaultSlots,
            new int[]{4},
            new int[]{5},
            new int[]{6},
            new int[]{7},
            new int[]{8},
            new int[]{9}};
    /**
     * Slots 2 to 7 have no stops; they pair a single colour index with null.
     */
    private static Object[] styleStops = new Object[]{
            ChartConstants.defaultFractions,
            ChartConstants.emptyRules,
            null,
            null,
            null,
            null,
            null,
            null};
    private static int[] styleFlagsOff = new int[]{
            0x00,
            0x00,
            0x02,
            0x02,
            0x00,
            0x02};

    private static int[] styleFlagsOn = new int[]{
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00};
    private static int[] styleWidths = new int[]{
            3, 5, 5, 7, 5, 5};

    private static StyleVariant[] lineSpecs = new StyleVariant[]{
            null,
            new StyleVariant(0, 0, null),
            new StyleVariant(1, 0, null),
            new StyleVariant(2, 0, null),
            null,
            new StyleVariant(2, 0, null)};

    /**
     * Only indices 9 to 16 get a non-null default override here.
     */
    private static LineShape[] specOverrides = new LineShape[]{
            null,
            new LineShape(0, 1, null),
            null,
            null,
            null,
            null};
}
