/*
 * Converts chart attribute strings to int codes and back, using one two-way lookup table per
 * enumeration. The static block builds every table once, and the shared static fields then serve
 * all calls. Each parse method passes its table a fixed fallback code for names the table lacks,
 * and each format method passes an empty string as the fallback for unknown codes. The tables are
 * independent, so the same name can carry different codes in different tables, such as "r" in
 * sideTable and legendPositionTable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

final class ChartEnumParser {
    static int parseSide(String s) {
        // The fallback 0 is the code of "b", so an unknown side reads as bottom.
        return sideTable.getValue(s, 0);
    }

    static String formatSide(int value) {
        // Codes outside the table, such as 7 here, give "" rather than a name.
        return sideTable.getName(value, "");
    }

    static int parseBarDirection(String s) {
        // The fallback 1 is "col", so unknown directions read as columns.
        return barDirectionTable.getValue(s, 1);
    }

    static String formatBarDirection(int value) {
        return barDirectionTable.getName(value, "");
    }

    static int parseBarGrouping(String s) {
        // The fallback 0 is the code of "clustered".
        return barGroupingTable.getValue(s, 0);
    }

    static String formatBarGrouping(int value) {
        return barGroupingTable.getName(value, "");
    }

    static int parseDisplayUnit(String s) {
        // The fallback 9 is the code of "thousands". Table codes start at 2, so a parse never
        // yields 0 or 1, and formatDisplayUnit(0) gives "".
        return displayUnitTable.getValue(s, 9);
    }

    static String formatDisplayUnit(int value) {
        return displayUnitTable.getName(value, "");
    }

    static int parseCrossBetween(String s) {
        // The fallback 0 is the code of "between".
        return crossBetweenTable.getValue(s, 0);
    }

    static String formatCrossBetween(int value) {
        return crossBetweenTable.getName(value, "");
    }

    static int parseCrosses(String s) {
        // The fallback 0 is the code of "autoZero".
        return crossesTable.getValue(s, 0);
    }

    static String formatCrosses(int value) {
        return crossesTable.getName(value, "");
    }

    static int parseDataLabelPosition(String s) {
        // No name maps to 0, since table codes run from 1 ("b") to 9 ("t"). A result of 0
        // therefore marks an unknown name, and formatting 0 gives "".
        return dataLabelPositionTable.getValue(s, 0);
    }

    static String formatDataLabelPosition(int value) {
        return dataLabelPositionTable.getName(value, "");
    }

    static int parseBlanksAs(String s) {
        // The fallback 2 is the code of "zero", so unknown values treat blanks as zero.
        return blanksAsTable.getValue(s, 2);
    }

    static String formatBlanksAs(int value) {
        return blanksAsTable.getName(value, "");
    }

    static int parseAxis(String s) {
        // The fallback 0 is the code of "x".
        return axisTable.getValue(s, 0);
    }

    static String formatAxis(int value) {
        return axisTable.getName(value, "");
    }

    static int parseErrorDirection(String s) {
        // The fallback 0 is the code of "both".
        return errorDirectionTable.getValue(s, 0);
    }

    static String formatErrorDirection(int value) {
        return errorDirectionTable.getName(value, "");
    }

    static int parseErrorValueType(String s) {
        // The fallback 1 is the code of "fixedVal".
        return errorValueTypeTable.getValue(s, 1);
    }

    static String formatErrorValueType(int value) {
        return errorValueTypeTable.getName(value, "");
    }

    static int parseLabelAlignment(String s) {
        // The fallback 1 is "ctr". Codes run from 1 to 3, so 0 never comes from a parse.
        return labelAlignmentTable.getValue(s, 1);
    }

    static String formatLabelAlignment(int value) {
        return labelAlignmentTable.getName(value, "");
    }

    static int parseLayoutTarget(String s) {
        // The fallback 1 is the code of "factor".
        return layoutTargetTable.getValue(s, 1);
    }

    static String formatLayoutTarget(int value) {
        return layoutTargetTable.getName(value, "");
    }

    static int parseLayoutMode(String s) {
        // The fallback 1 is the code of "outer".
        return layoutModeTable.getValue(s, 1);
    }

    static String formatLayoutMode(int value) {
        return layoutModeTable.getName(value, "");
    }

    static int parseLegendPosition(String s) {
        // The fallback 3 is the code of "r". Codes start at 1, so formatting 0 gives "".
        return legendPositionTable.getValue(s, 3);
    }

    static String formatLegendPosition(int value) {
        return legendPositionTable.getName(value, "");
    }

    static int parseMarkerSymbol(String s) {
        // The fallback 0 matches no name, since table codes run from 1 ("circle") to 11 ("x"). A
        // result of 0 therefore marks an unknown or missing symbol.
        return markerSymbolTable.getValue(s, 0);
    }

    static String formatMarkerSymbol(int value) {
        return markerSymbolTable.getName(value, "");
    }

    static int parseChartKind(String s) {
        // The fallback 1 is the code of "pie".
        return chartKindTable.getValue(s, 1);
    }

    static String formatChartKind(int value) {
        return chartKindTable.getName(value, "");
    }

    static int parseAxisOrientation(String s) {
        // The fallback 1 is the code of "minMax".
        return axisOrientationTable.getValue(s, 1);
    }

    static String formatAxisOrientation(int value) {
        return axisOrientationTable.getName(value, "");
    }

    static int parsePictureStacking(String s) {
        // The fallback 0 is the code of "stack".
        return pictureStackingTable.getValue(s, 0);
    }

    static String formatPictureStacking(int value) {
        return pictureStackingTable.getName(value, "");
    }

    static int parseRadarStyle(String s) {
        // The fallback 2 is the code of "standard".
        return radarStyleTable.getValue(s, 2);
    }

    static String formatRadarStyle(int value) {
        return radarStyleTable.getName(value, "");
    }

    static int parseLineStyle(String s) {
        // The fallback 2 is the code of "marker", not "line".
        return lineStyleTable.getValue(s, 2);
    }

    static String formatLineStyle(int value) {
        return lineStyleTable.getName(value, "");
    }

    static int parseShape3D(String s) {
        // The fallback 0 is the code of "box".
        return shape3DTable.getValue(s, 0);
    }

    static String formatShape3D(int value) {
        return shape3DTable.getName(value, "");
    }

    static int parseAreaOrWall(String s) {
        // The fallback 0 is the code of "area".
        return areaOrWallTable.getValue(s, 0);
    }

    static String formatAreaOrWall(int value) {
        return areaOrWallTable.getName(value, "");
    }

    static int parseLabelValueSource(String s) {
        // The fallback 0 is the code of "auto".
        return labelValueSourceTable.getValue(s, 0);
    }

    static String formatLabelValueSource(int value) {
        return labelValueSourceTable.getName(value, "");
    }

    static int parseTickLabelPosition(String s) {
        // The fallback 2 is the code of "nextTo".
        return tickLabelPositionTable.getValue(s, 2);
    }

    static String formatTickLabelPosition(int value) {
        return tickLabelPositionTable.getName(value, "");
    }

    static int parseTickMark(String s) {
        // The fallback 3 is the code of "none", because this table gives "out" the code 2 and
        // "none" the code 3, out of list order.
        return tickMarkTable.getValue(s, 3);
    }

    static String formatTickMark(int value) {
        return tickMarkTable.getName(value, "");
    }

    static int parseTimeUnit(String s) {
        // The fallback 1 is the code of "days". Codes start at 1, so formatting 0 gives "".
        return timeUnitTable.getValue(s, 1);
    }

    static String formatTimeUnit(int value) {
        return timeUnitTable.getName(value, "");
    }

    static int parseTrendlineKind(String s) {
        // The fallback 1 is the code of "linear".
        return trendlineKindTable.getValue(s, 1);
    }

    static String formatTrendlineKind(int value) {
        return trendlineKindTable.getName(value, "");
    }

    static int parseDimension(String s) {
        // The fallback 0 is the code of "val".
        return dimensionTable.getValue(s, 0);
    }

    static String formatDimension(int value) {
        return dimensionTable.getName(value, "");
    }

    static int parseRowOrColumn(String s) {
        // The fallback 0 is the code of "col".
        return rowOrColumnTable.getValue(s, 0);
    }

    static String formatRowOrColumn(int value) {
        return rowOrColumnTable.getName(value, "");
    }

    // The passed-in default is not used; unknown names map to 1.
    static int parseOverlaySide(String s, int defaultValue) {
        // Code 1 is "t" here, because overlaySideTable lists sides in l, t, r, b order. sideTable,
        // by contrast, gives "t" the code 3.
        return overlaySideTable.getValue(s, 1);
    }

    static String formatOverlaySide(int value) {
        return overlaySideTable.getName(value, "");
    }

    static int parseAlignment(String s) {
        // The fallback 1 is the code of "ctr", the middle of min, ctr and max.
        return alignmentTable.getValue(s, 1);
    }

    static String formatAlignment(int value) {
        return alignmentTable.getName(value, "");
    }

    static int parseChartKindEx(String s) {
        // The fallback 0 is the code of "boxWhisker".
        return chartKindExTable.getValue(s, 0);
    }

    static String formatChartKindEx(int value) {
        return chartKindExTable.getName(value, "");
    }

    static int parseLabelOverlapMode(String s) {
        // The fallback 0 is the code of "none".
        return labelOverlapModeTable.getValue(s, 0);
    }

    static String formatLabelOverlapMode(int value) {
        return labelOverlapModeTable.getName(value, "");
    }

    static int parseOverlapMode(String s) {
        // The fallback 0 is the code of "none".
        return overlapModeTable.getValue(s, 0);
    }

    static String formatOverlapMode(int value) {
        return overlapModeTable.getName(value, "");
    }

    static int parseHorizontalSide(String s) {
        // The fallback 0 is the code of "l".
        return horizontalSideTable.getValue(s, 0);
    }

    static String formatHorizontalSide(int value) {
        return horizontalSideTable.getName(value, "");
    }

    static int parseRangeBound(String s) {
        // The fallback 0 is the code of "inclusive".
        return rangeBoundTable.getValue(s, 0);
    }

    static String formatRangeBound(int value) {
        return rangeBoundTable.getName(value, "");
    }

    static {
        // Each call pairs the i-th name with the i-th code. Tables are built in the order listed,
        // and each field is assigned exactly once here.
        sideTable = NodeUtils.createLookup(new String[] { "b", "l", "r", "t" }, new int[] { 0, 1, 2, 3 });
        barDirectionTable = NodeUtils.createLookup(new String[] { "bar", "col" }, new int[] { 0, 1 });
        barGroupingTable = NodeUtils.createLookup(new String[] { "clustered", "percentStacked", "stacked", "standard" }, new int[] { 0, 1, 2, 3 });
        // Codes here start at 2, not 0, and "percentage" comes last with 11.
        displayUnitTable = NodeUtils.createLookup(new String[] { "billions", "hundredMillions", "hundreds", "hundredThousands", "millions", "tenMillions", "tenThousands", "thousands", "trillions", "percentage" }, new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
        crossBetweenTable = NodeUtils.createLookup(new String[] { "between", "midCat" }, new int[] { 0, 1 });
        crossesTable = NodeUtils.createLookup(new String[] { "autoZero", "max", "min" }, new int[] { 0, 1, 2 });
        dataLabelPositionTable = NodeUtils.createLookup(new String[] { "b", "bestFit", "ctr", "inBase", "inEnd", "l", "outEnd", "r", "t" }, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        blanksAsTable = NodeUtils.createLookup(new String[] { "gap", "span", "zero" }, new int[] { 0, 1, 2 });
        axisTable = NodeUtils.createLookup(new String[] { "x", "y" }, new int[] { 0, 1 });
        errorDirectionTable = NodeUtils.createLookup(new String[] { "both", "minus", "plus" }, new int[] { 0, 1, 2 });
        errorValueTypeTable = NodeUtils.createLookup(new String[] { "cust", "fixedVal", "percentage", "stdDev", "stdErr" }, new int[] { 0, 1, 2, 3, 4 });
        labelAlignmentTable = NodeUtils.createLookup(new String[] { "ctr", "l", "r" }, new int[] { 1, 2, 3 });
        layoutTargetTable = NodeUtils.createLookup(new String[] { "edge", "factor" }, new int[] { 0, 1 });
        layoutModeTable = NodeUtils.createLookup(new String[] { "inner", "outer" }, new int[] { 0, 1 });
        legendPositionTable = NodeUtils.createLookup(new String[] { "b", "l", "r", "t", "tr" }, new int[] { 1, 2, 3, 4, 5 });
        markerSymbolTable = NodeUtils.createLookup(new String[] { "circle", "dash", "diamond", "dot", "none", "picture", "plus", "square", "star", "triangle", "x" }, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
        chartKindTable = NodeUtils.createLookup(new String[] { "bar", "pie" }, new int[] { 0, 1 });
        axisOrientationTable = NodeUtils.createLookup(new String[] { "maxMin", "minMax" }, new int[] { 0, 1 });
        // Built but not kept.
        NodeUtils.createLookup(new String[] { "default", "landscape", "portrait" }, new int[] { 0, 1, 2 });
        pictureStackingTable = NodeUtils.createLookup(new String[] { "stack", "stackScale", "stretch" }, new int[] { 0, 1, 2 });
        radarStyleTable = NodeUtils.createLookup(new String[] { "filled", "marker", "standard" }, new int[] { 0, 1, 2 });
        lineStyleTable = NodeUtils.createLookup(new String[] { "line", "lineMarker", "marker", "none", "smooth", "smoothMarker" }, new int[] { 0, 1, 2, 3, 4, 5 });
        shape3DTable = NodeUtils.createLookup(new String[] { "box", "cone", "coneToMax", "cylinder", "pyramid", "pyramidToMax" }, new int[] { 0, 1, 2, 3, 4, 5 });
        areaOrWallTable = NodeUtils.createLookup(new String[] { "area", "w" }, new int[] { 0, 1 });
        labelValueSourceTable = NodeUtils.createLookup(new String[] { "auto", "cust", "percent", "pos", "val" }, new int[] { 0, 1, 2, 3, 4 });
        tickLabelPositionTable = NodeUtils.createLookup(new String[] { "high", "low", "nextTo", "none" }, new int[] { 0, 1, 2, 3 });
        // The codes are deliberately out of list order: "none" gets 3 and "out" gets 2.
        tickMarkTable = NodeUtils.createLookup(new String[] { "cross", "in", "none", "out" }, new int[] { 0, 1, 3, 2 });
        timeUnitTable = NodeUtils.createLookup(new String[] { "days", "months", "years" }, new int[] { 1, 2, 3 });
        trendlineKindTable = NodeUtils.createLookup(new String[] { "exp", "linear", "log", "movingAvg", "poly", "power" }, new int[] { 0, 1, 2, 3, 4, 5 });
        dimensionTable = NodeUtils.createLookup(new String[] { "val", "x", "y", "size", "cat" }, new int[] { 0, 1, 2, 3, 4 });
        rowOrColumnTable = NodeUtils.createLookup(new String[] { "col", "row" }, new int[] { 0, 1 });
        overlaySideTable = NodeUtils.createLookup(new String[] { "l", "t", "r", "b" }, new int[] { 0, 1, 2, 3 });
        alignmentTable = NodeUtils.createLookup(new String[] { "min", "ctr", "max" }, new int[] { 0, 1, 2 });
        chartKindExTable = NodeUtils.createLookup(new String[] { "boxWhisker", "clusteredColumn", "funnel", "paretoLine", "regionMap", "sunburst", "treemap", "waterfall" }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        labelOverlapModeTable = NodeUtils.createLookup(new String[] { "none", "bestFitOnly", "showAll" }, new int[] { 0, 1, 2 });
        overlapModeTable = NodeUtils.createLookup(new String[] { "none", "banner", "overlapping" }, new int[] { 0, 1, 2 });
        horizontalSideTable = NodeUtils.createLookup(new String[] { "l", "r" }, new int[] { 0, 1 });
        rangeBoundTable = NodeUtils.createLookup(new String[] { "inclusive", "exclusive" }, new int[] { 0, 1 });
    }

    /**
     * These declarations come after the static block and have no initializers. Adding one, such as
     * "= null", would run after the block in textual order and wipe the tables it built.
     */
    private static FontTable sideTable;
    private static FontTable barDirectionTable;
    private static FontTable barGroupingTable;
    private static FontTable displayUnitTable;
    private static FontTable crossBetweenTable;
    private static FontTable crossesTable;
    private static FontTable dataLabelPositionTable;
    private static FontTable blanksAsTable;
    private static FontTable axisTable;
    private static FontTable errorDirectionTable;
    private static FontTable errorValueTypeTable;
    private static FontTable labelAlignmentTable;
    private static FontTable layoutTargetTable;
    private static FontTable layoutModeTable;
    private static FontTable legendPositionTable;
    private static FontTable markerSymbolTable;
    private static FontTable chartKindTable;
    private static FontTable axisOrientationTable;
    private static FontTable pictureStackingTable;
    private static FontTable radarStyleTable;
    private static FontTable lineStyleTable;
    private static FontTable shape3DTable;
    private static FontTable areaOrWallTable;
    private static FontTable labelValueSourceTable;
    private static FontTable tickLabelPositionTable;
    private static FontTable tickMarkTable;
    private static FontTable timeUnitTable;
    private static FontTable trendlineKindTable;
    private static FontTable dimensionTable;
    private static FontTable rowOrColumnTable;
    private static FontTable overlaySideTable;
    private static FontTable alignmentTable;
    private static FontTable chartKindExTable;
    private static FontTable labelOverlapModeTable;
    private static FontTable overlapModeTable;
    private static FontTable horizontalSideTable;
    private static FontTable rangeBoundTable;
}
