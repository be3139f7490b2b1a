/*
 * Translates between the short text tokens used for chart settings and the integer codes stored
 * for them, with one EnumTable per setting. Each parseX method passes a token and a per-setting
 * int to its table's toValue. Each formatX method passes a code and an empty string to toName on
 * the same table, so a setting is converted in both directions through one shared table. The
 * tables are static fields built by NodeUtils.createEnumTable when the class initializes, each
 * from a name array and a code array written side by side. The class holds no instance state, and
 * every member is static.
 */
package tika.words;

import tika.words.internal.EnumTable;

final class ChartEnumLookup {

    /**
     * Passes 0 as the second argument of toValue; in legendPositionTable, 0 is the code written
     * beside "b".
     */
    static int parseLegendPosition(String s) {
        return legendPositionTable.toValue(s, 0);
    }

    /**
     * Every format method passes an empty string as the second argument of toName, whereas the int
     * that parse methods pass changes from setting to setting.
     */
    static String formatLegendPosition(int v) {
        return legendPositionTable.toName(v, "");
    }

    /**
     * Passes 1 as the second argument, which barDirectionTable lists beside "col", not "bar".
     */
    static int parseBarDirection(String s) {
        return barDirectionTable.toValue(s, 1);
    }

    static String formatBarDirection(int v) {
        return barDirectionTable.toName(v, "");
    }

    static int parseBarGrouping(String s) {
        return barGroupingTable.toValue(s, 0);
    }

    static String formatBarGrouping(int v) {
        return barGroupingTable.toName(v, "");
    }

    /**
     * The second argument is 9, which dispUnitsTable lists beside "thousands"; this table's codes
     * run from 2 to 11, so 0 and 1 appear in none of its entries.
     */
    static int parseDispUnits(String s) {
        return dispUnitsTable.toValue(s, 9);
    }

    static String formatDispUnits(int v) {
        return dispUnitsTable.toName(v, "");
    }

    static int parseCrossBetween(String s) {
        return crossBetweenTable.toValue(s, 0);
    }

    static String formatCrossBetween(int v) {
        return crossBetweenTable.toName(v, "");
    }

    static int parseCrossesMode(String s) {
        return crossesModeTable.toValue(s, 0);
    }

    static String formatCrossesMode(int v) {
        return crossesModeTable.toName(v, "");
    }

    /**
     * Passes 0, a code that no name in dLblPosTable carries, because that table's codes start at 1
     * with "b".
     */
    static int parseDLblPos(String s) {
        return dLblPosTable.toValue(s, 0);
    }

    static String formatDLblPos(int v) {
        return dLblPosTable.toName(v, "");
    }

    /**
     * Passes 2, the code of "zero" in dispBlanksAsTable, rather than the 0 of "gap" that is listed
     * first.
     */
    static int parseDispBlanksAs(String s) {
        return dispBlanksAsTable.toValue(s, 2);
    }

    static String formatDispBlanksAs(int v) {
        return dispBlanksAsTable.toName(v, "");
    }

    static int parseScatterAxis(String s) {
        return scatterAxisTable.toValue(s, 0);
    }

    static String formatScatterAxis(int v) {
        return scatterAxisTable.toName(v, "");
    }

    static int parseErrBarType(String s) {
        return errBarTypeTable.toValue(s, 0);
    }

    static String formatErrBarType(int v) {
        return errBarTypeTable.toName(v, "");
    }

    /**
     * Passes 1, the code of "fixedVal" in errValTypeTable.
     */
    static int parseErrValType(String s) {
        return errValTypeTable.toValue(s, 1);
    }

    static String formatErrValType(int v) {
        return errValTypeTable.toName(v, "");
    }

    /**
     * labelAlignTable numbers its entries from 1, so the 1 passed here is the code of "ctr", its
     * first name.
     */
    static int parseLabelAlign(String s) {
        return labelAlignTable.toValue(s, 1);
    }

    static String formatLabelAlign(int v) {
        return labelAlignTable.toName(v, "");
    }

    /**
     * Passes 1, which layoutTargetTable lists beside "factor", the second of its two names.
     */
    static int parseLayoutTarget(String s) {
        return layoutTargetTable.toValue(s, 1);
    }

    static String formatLayoutTarget(int v) {
        return layoutTargetTable.toName(v, "");
    }

    static int parsePlotAreaMode(String s) {
        return plotAreaModeTable.toValue(s, 1);
    }

    static String formatPlotAreaMode(int v) {
        return plotAreaModeTable.toName(v, "");
    }

    /**
     * Passes 3, which titlePositionTable gives to "r"; "t" carries 4 there, because that table
     * counts from 1.
     */
    static int parseTitlePosition(String s) {
        return titlePositionTable.toValue(s, 3);
    }

    static String formatTitlePosition(int v) {
        return titlePositionTable.toName(v, "");
    }

    /**
     * Passes 0, which matches no entry in markerSymbolTable, whose codes run from 1 ("circle") to
     * 11 ("x").
     */
    static int parseMarkerSymbol(String s) {
        return markerSymbolTable.toValue(s, 0);
    }

    static String formatMarkerSymbol(int v) {
        return markerSymbolTable.toName(v, "");
    }

    static int parseOfPieType(String s) {
        return ofPieTypeTable.toValue(s, 1);
    }

    static String formatOfPieType(int v) {
        return ofPieTypeTable.toName(v, "");
    }

    static int parseOrientation(String s) {
        return orientationTable.toValue(s, 1);
    }

    static String formatOrientation(int v) {
        return orientationTable.toName(v, "");
    }

    static int parsePictureFormat(String s) {
        return pictureFormatTable.toValue(s, 0);
    }

    static String formatPictureFormat(int v) {
        return pictureFormatTable.toName(v, "");
    }

    /**
     * Passes 2, the code of "standard", the last of the three radar styles.
     */
    static int parseRadarStyle(String s) {
        return radarStyleTable.toValue(s, 2);
    }

    static String formatRadarStyle(int v) {
        return radarStyleTable.toName(v, "");
    }

    /**
     * Passes 2, which scatterStyleTable lists beside "marker".
     */
    static int parseScatterStyle(String s) {
        return scatterStyleTable.toValue(s, 2);
    }

    static String formatScatterStyle(int v) {
        return scatterStyleTable.toName(v, "");
    }

    static int parseShape3D(String s) {
        return shape3DTable.toValue(s, 0);
    }

    static String formatShape3D(int v) {
        return shape3DTable.toName(v, "");
    }

    static int parseSurfaceBand(String s) {
        return surfaceBandTable.toValue(s, 0);
    }

    static String formatSurfaceBand(int v) {
        return surfaceBandTable.toName(v, "");
    }

    static int parseDataLabelSource(String s) {
        return dataLabelSourceTable.toValue(s, 0);
    }

    static String formatDataLabelSource(int v) {
        return dataLabelSourceTable.toName(v, "");
    }

    /**
     * Passes 2, the code of "nextTo" in tickLabelPosTable.
     */
    static int parseTickLabelPos(String s) {
        return tickLabelPosTable.toValue(s, 2);
    }

    static String formatTickLabelPos(int v) {
        return tickLabelPosTable.toName(v, "");
    }

    /**
     * Passes 3, which tickMarkTable gives to "none", the third name, not the fourth; that table's
     * codes do not follow its list order.
     */
    static int parseTickMark(String s) {
        return tickMarkTable.toValue(s, 3);
    }

    static String formatTickMark(int v) {
        return tickMarkTable.toName(v, "");
    }

    /**
     * Passes 1, the code of "days"; timeUnitTable numbers its three names 1 to 3, so 0 is absent.
     */
    static int parseTimeUnit(String s) {
        return timeUnitTable.toValue(s, 1);
    }

    static String formatTimeUnit(int v) {
        return timeUnitTable.toName(v, "");
    }

    static int parseTrendlineType(String s) {
        return trendlineTypeTable.toValue(s, 1);
    }

    static String formatTrendlineType(int v) {
        return trendlineTypeTable.toName(v, "");
    }

    static int parseDataDimension(String s) {
        return dataDimensionTable.toValue(s, 0);
    }

    static String formatDataDimension(int v) {
        return dataDimensionTable.toName(v, "");
    }

    static int parsePlotBy(String s) {
        return plotByTable.toValue(s, 0);
    }

    static String formatPlotBy(int v) {
        return plotByTable.toName(v, "");
    }

    /**
     * The int parameter is never read, so the result depends only on s; the second argument passed
     * to toValue is 1, which axisPosTable lists beside "t".
     */
    static int parseAxisPos(String s, int unused) {
        return axisPosTable.toValue(s, 1);
    }

    static String formatAxisPos(int v) {
        return axisPosTable.toName(v, "");
    }

    /**
     * Passes 1, which vertAlignTable gives to "ctr", the middle of min, ctr and max.
     */
    static int parseVertAlign(String s) {
        return vertAlignTable.toValue(s, 1);
    }

    static String formatVertAlign(int v) {
        return vertAlignTable.toName(v, "");
    }

    static int parseChartType(String s) {
        return chartTypeTable.toValue(s, 0);
    }

    static String formatChartType(int v) {
        return chartTypeTable.toName(v, "");
    }

    static int parseDLblsShow(String s) {
        return dLblsShowTable.toValue(s, 0);
    }

    static String formatDLblsShow(int v) {
        return dLblsShowTable.toName(v, "");
    }

    static int parseOverlayMode(String s) {
        return overlayModeTable.toValue(s, 0);
    }

    static String formatOverlayMode(int v) {
        return overlayModeTable.toName(v, "");
    }

    static int parseSideAlign(String s) {
        return sideAlignTable.toValue(s, 0);
    }

    static String formatSideAlign(int v) {
        return sideAlignTable.toName(v, "");
    }

    static int parseIntervalBound(String s) {
        return intervalBoundTable.toValue(s, 0);
    }

    static String formatIntervalBound(int v) {
        return intervalBoundTable.toName(v, "");
    }

    /**
     * Each table is built from a name array and a code array of equal length written in the same
     * order, so here "b" sits beside 0 and "t" beside 3. Adding a name therefore means inserting
     * its code at the same position in the second array. Static fields initialize top to bottom
     * before any method of the class can run, so every parse and format call finds its table
     * already built.
     */
    private static EnumTable legendPositionTable = NodeUtils.createEnumTable(new String[]{"b", "l", "r", "t"}, new int[]{0, 1, 2, 3});

    private static EnumTable barDirectionTable = NodeUtils.createEnumTable(new String[]{"bar", "col"}, new int[]{0, 1});

    private static EnumTable barGroupingTable = NodeUtils.createEnumTable(new String[]{"clustered", "percentStacked", "stacked", "standard"}, new int[]{0, 1, 2, 3});

    /**
     * Codes start at 2 and rise along the list; "percentage" is written last with 11, out of
     * alphabetical place.
     */
    private static EnumTable dispUnitsTable = NodeUtils.createEnumTable(new String[]{"billions", "hundredMillions", "hundreds", "hundredThousands", "millions", "tenMillions", "tenThousands", "thousands", "trillions", "percentage"}, new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11});

    private static EnumTable crossBetweenTable = NodeUtils.createEnumTable(new String[]{"between", "midCat"}, new int[]{0, 1});

    private static EnumTable crossesModeTable = NodeUtils.createEnumTable(new String[]{"autoZero", "max", "min"}, new int[]{0, 1, 2});

    /**
     * Codes are shifted up by one from list position, running 1 to 9, so 0 is free and is the
     * value parseDLblPos passes.
     */
    private static EnumTable dLblPosTable = NodeUtils.createEnumTable(new String[]{"b", "bestFit", "ctr", "inBase", "inEnd", "l", "outEnd", "r", "t"}, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9});

    private static EnumTable dispBlanksAsTable = NodeUtils.createEnumTable(new String[]{"gap", "span", "zero"}, new int[]{0, 1, 2});

    private static EnumTable scatterAxisTable = NodeUtils.createEnumTable(new String[]{"x", "y"}, new int[]{0, 1});

    private static EnumTable errBarTypeTable = NodeUtils.createEnumTable(new String[]{"both", "minus", "plus"}, new int[]{0, 1, 2});

    private static EnumTable errValTypeTable = NodeUtils.createEnumTable(new String[]{"cust", "fixedVal", "percentage", "stdDev", "stdErr"}, new int[]{0, 1, 2, 3, 4});

    private static EnumTable labelAlignTable = NodeUtils.createEnumTable(new String[]{"ctr", "l", "r"}, new int[]{1, 2, 3});

    private static EnumTable layoutTargetTable = NodeUtils.createEnumTable(new String[]{"edge", "factor"}, new int[]{0, 1});

    private static EnumTable plotAreaModeTable = NodeUtils.createEnumTable(new String[]{"inner", "outer"}, new int[]{0, 1});

    /**
     * Uses the same first four names as legendPositionTable but numbers them from 1, so "b" is 1
     * here and 0 there; formatting a code with the wrong table gives a different name.
     */
    private static EnumTable titlePositionTable = NodeUtils.createEnumTable(new String[]{"b", "l", "r", "t", "tr"}, new int[]{1, 2, 3, 4, 5});

    /**
     * Eleven names carry codes 1 to 11 in list order, leaving 0 outside the table.
     */
    private static EnumTable markerSymbolTable = NodeUtils.createEnumTable(new String[]{"circle", "dash", "diamond", "dot", "none", "picture", "plus", "square", "star", "triangle", "x"}, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});

    private static EnumTable ofPieTypeTable = NodeUtils.createEnumTable(new String[]{"bar", "pie"}, new int[]{0, 1});

    private static EnumTable orientationTable = NodeUtils.createEnumTable(new String[]{"maxMin", "minMax"}, new int[]{0, 1});

    static {
        // Built but not kept.
        NodeUtils.createEnumTable(new String[]{"default", "landscape", "portrait"}, new int[]{0, 1, 2});
    }

    private static EnumTable pictureFormatTable = NodeUtils.createEnumTable(new String[]{"stack", "stackScale", "stretch"}, new int[]{0, 1, 2});

    private static EnumTable radarStyleTable = NodeUtils.createEnumTable(new String[]{"filled", "marker", "standard"}, new int[]{0, 1, 2});

    private static EnumTable scatterStyleTable = NodeUtils.createEnumTable(new String[]{"line", "lineMarker", "marker", "none", "smooth", "smoothMarker"}, new int[]{0, 1, 2, 3, 4, 5});

    private static EnumTable shape3DTable = NodeUtils.createEnumTable(new String[]{"box", "cone", "coneToMax", "cylinder", "pyramid", "pyramidToMax"}, new int[]{0, 1, 2, 3, 4, 5});

    private static EnumTable surfaceBandTable = NodeUtils.createEnumTable(new String[]{"area", "w"}, new int[]{0, 1});

    private static EnumTable dataLabelSourceTable = NodeUtils.createEnumTable(new String[]{"auto", "cust", "percent", "pos", "val"}, new int[]{0, 1, 2, 3, 4});

    private static EnumTable tickLabelPosTable = NodeUtils.createEnumTable(new String[]{"high", "low", "nextTo", "none"}, new int[]{0, 1, 2, 3});

    /**
     * The last two codes are swapped relative to list order: "none" carries 3 and "out" carries 2,
     * so formatTickMark(2) yields "out".
     */
    private static EnumTable tickMarkTable = NodeUtils.createEnumTable(new String[]{"cross", "in", "none", "out"}, new int[]{0, 1, 3, 2});

    /**
     * Three units numbered 1 to 3; a code of 0 has no name in this table.
     */
    private static EnumTable timeUnitTable = NodeUtils.createEnumTable(new String[]{"days", "months", "years"}, new int[]{1, 2, 3});

    private static EnumTable trendlineTypeTable = NodeUtils.createEnumTable(new String[]{"exp", "linear", "log", "movingAvg", "poly", "power"}, new int[]{0, 1, 2, 3, 4, 5});

    /**
     * The names are not alphabetical: "val" comes first with 0 and "cat" last with 4.
     */
    private static EnumTable dataDimensionTable = NodeUtils.createEnumTable(new String[]{"val", "x", "y", "size", "cat"}, new int[]{0, 1, 2, 3, 4});

    private static EnumTable plotByTable = NodeUtils.createEnumTable(new String[]{"col", "row"}, new int[]{0, 1});

    /**
     * Listed as l, t, r, b with codes 0 to 3, an order and numbering unlike legendPositionTable,
     * where "l" is 1 and "t" is 3.
     */
    private static EnumTable axisPosTable = NodeUtils.createEnumTable(new String[]{"l", "t", "r", "b"}, new int[]{0, 1, 2, 3});

    private static EnumTable vertAlignTable = NodeUtils.createEnumTable(new String[]{"min", "ctr", "max"}, new int[]{0, 1, 2});

    /**
     * Eight names in alphabetical order, each with its list position as its code.
     */
    private static EnumTable chartTypeTable = NodeUtils.createEnumTable(new String[]{"boxWhisker", "clusteredColumn", "funnel", "paretoLine", "regionMap", "sunburst", "treemap", "waterfall"}, new int[]{0, 1, 2, 3, 4, 5, 6, 7});

    private static EnumTable dLblsShowTable = NodeUtils.createEnumTable(new String[]{"none", "bestFitOnly", "showAll"}, new int[]{0, 1, 2});

    private static EnumTable overlayModeTable = NodeUtils.createEnumTable(new String[]{"none", "banner", "overlapping"}, new int[]{0, 1, 2});

    /**
     * Here "l" is 0 and "r" is 1, whereas labelAlignTable gives them 2 and 3; each table's
     * numbering stands on its own.
     */
    private static EnumTable sideAlignTable = NodeUtils.createEnumTable(new String[]{"l", "r"}, new int[]{0, 1});

    /**
     * "inclusive" comes before "exclusive", so the 0 passed by parseIntervalBound is the code of
     * "inclusive".
     */
    private static EnumTable intervalBoundTable = NodeUtils.createEnumTable(new String[]{"inclusive", "exclusive"}, new int[]{0, 1});

}
