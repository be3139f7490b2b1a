/*
 * Static lookup and conversion helpers for shape drawing. A table built once when the class loads
 * ties preset shape names to integer codes. Small switch methods translate alignment, anchor, wrap
 * and fill-mode codes into another numbering, and each of them folds unknown inputs to 0. The
 * remaining helpers turn gradient stops into binding and position pairs, give the packed offset of
 * each cell of a 3x3 grid, and size a signed adjustment step from an old value and a new one.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.PackedPoint;

final class ShapePresets {
    /**
     * Filled in the static initializer, so the whole table exists before any static method of this
     * class runs; no method below writes to it.
     */
    private static tika.words.internal.PresetTypeMap presetTypes;

    static {
        (presetTypes = new tika.words.internal.PresetTypeMap()).add("accentBorderCallout1", 50);
        // Entries are added one per name and listed by name. Several different names share the
        // same value, most often 0, so a value cannot be traced back to a single name.
        presetTypes.add("accentBorderCallout2", 51);
        presetTypes.add("accentBorderCallout3", 52);
        presetTypes.add("accentCallout1", 44);
        presetTypes.add("accentCallout2", 45);
        presetTypes.add("accentCallout3", 46);
        presetTypes.add("actionButtonBackPrevious", 194);
        presetTypes.add("actionButtonBeginning", 196);
        presetTypes.add("actionButtonBlank", 189);
        presetTypes.add("actionButtonDocument", 198);
        presetTypes.add("actionButtonEnd", 195);
        presetTypes.add("actionButtonForwardNext", 193);
        presetTypes.add("actionButtonHelp", 191);
        presetTypes.add("actionButtonHome", 190);
        presetTypes.add("actionButtonInformation", 192);
        presetTypes.add("actionButtonMovie", 200);
        presetTypes.add("actionButtonReturn", 197);
        presetTypes.add("actionButtonSound", 199);
        presetTypes.add("arc", 0);
        presetTypes.add("bentArrow", 0);
        presetTypes.add("bentConnector2", 33);
        presetTypes.add("bentConnector3", 34);
        presetTypes.add("bentConnector4", 35);
        presetTypes.add("bentConnector5", 36);
        presetTypes.add("bentUpArrow", 0);
        presetTypes.add("bevel", 84);
        presetTypes.add("blockArc", 0);
        presetTypes.add("borderCallout1", 47);
        presetTypes.add("borderCallout2", 48);
        presetTypes.add("borderCallout3", 49);
        presetTypes.add("bracePair", 186);
        presetTypes.add("bracketPair", 185);
        presetTypes.add("callout1", 41);
        presetTypes.add("callout2", 42);
        presetTypes.add("callout3", 43);
        presetTypes.add("can", 22);
        presetTypes.add("chartPlus", 0);
        presetTypes.add("chartStar", 0);
        presetTypes.add("chartX", 0);
        presetTypes.add("chevron", 55);
        presetTypes.add("chord", 0);
        presetTypes.add("circularArrow", 0);
        presetTypes.add("cloud", 0);
        presetTypes.add("cloudCallout", 106);
        presetTypes.add("corner", 0);
        presetTypes.add("cornerTabs", 0);
        presetTypes.add("cube", 16);
        presetTypes.add("curvedConnector2", 37);
        presetTypes.add("curvedConnector3", 38);
        presetTypes.add("curvedConnector4", 39);
        presetTypes.add("curvedConnector5", 40);
        presetTypes.add("curvedDownArrow", 105);
        presetTypes.add("curvedLeftArrow", 103);
        presetTypes.add("curvedRightArrow", 102);
        presetTypes.add("curvedUpArrow", 104);
        presetTypes.add("decagon", 0);
        presetTypes.add("diagStripe", 0);
        presetTypes.add("diamond", 4);
        presetTypes.add("dodecagon", 0);
        presetTypes.add("donut", 23);
        presetTypes.add("doubleWave", 188);
        presetTypes.add("downArrow", 67);
        presetTypes.add("downArrowCallout", 80);
        presetTypes.add("ellipse", 3);
        presetTypes.add("ellipseRibbon", 107);
        presetTypes.add("ellipseRibbon2", 108);
        presetTypes.add("flowChartAlternateProcess", 176);
        presetTypes.add("flowChartCollate", 125);
        presetTypes.add("flowChartConnector", 120);
        presetTypes.add("flowChartDecision", 110);
        presetTypes.add("flowChartDelay", 135);
        presetTypes.add("flowChartDisplay", 134);
        presetTypes.add("flowChartDocument", 114);
        presetTypes.add("flowChartExtract", 127);
        presetTypes.add("flowChartInputOutput", 111);
        presetTypes.add("flowChartInternalStorage", 113);
        presetTypes.add("flowChartMagneticDisk", 132);
        presetTypes.add("flowChartMagneticDrum", 133);
        presetTypes.add("flowChartMagneticTape", 131);
        presetTypes.add("flowChartManualInput", 118);
        presetTypes.add("flowChartManualOperation", 119);
        presetTypes.add("flowChartMerge", 128);
        presetTypes.add("flowChartMultidocument", 115);
        presetTypes.add("flowChartOfflineStorage", 129);
        presetTypes.add("flowChartOffpageConnector", 177);
        presetTypes.add("flowChartOnlineStorage", 130);
        presetTypes.add("flowChartOr", 124);
        presetTypes.add("flowChartPredefinedProcess", 112);
        presetTypes.add("flowChartPreparation", 117);
        presetTypes.add("flowChartProcess", 109);
        presetTypes.add("flowChartPunchedCard", 121);
        presetTypes.add("flowChartPunchedTape", 122);
        presetTypes.add("flowChartSort", 126);
        presetTypes.add("flowChartSummingJunction", 123);
        presetTypes.add("flowChartTerminator", 116);
        presetTypes.add("foldedCorner", 65);
        presetTypes.add("frame", 0);
        presetTypes.add("funnel", 0);
        presetTypes.add("gear6", 0);
        presetTypes.add("gear9", 0);
        presetTypes.add("halfFrame", 0);
        presetTypes.add("heart", 0);
        presetTypes.add("heptagon", 0);
        presetTypes.add("hexagon", 9);
        presetTypes.add("homePlate", 15);
        presetTypes.add("horizontalScroll", 98);
        presetTypes.add("irregularSeal1", 71);
        presetTypes.add("irregularSeal2", 72);
        presetTypes.add("leftArrow", 66);
        presetTypes.add("leftArrowCallout", 77);
        presetTypes.add("leftBrace", 87);
        presetTypes.add("leftBracket", 85);
        presetTypes.add("leftCircularArrow", 0);
        presetTypes.add("leftRightArrow", 69);
        presetTypes.add("leftRightArrowCallout", 81);
        presetTypes.add("leftRightCircularArrow", 0);
        presetTypes.add("leftRightRibbon", 0);
        presetTypes.add("leftRightUpArrow", 0);
        presetTypes.add("leftUpArrow", 0);
        presetTypes.add("lightningBolt", 73);
        presetTypes.add("line", 20);
        presetTypes.add("lineInv", 0);
        presetTypes.add("mathDivide", 0);
        presetTypes.add("mathEqual", 0);
        presetTypes.add("mathMinus", 0);
        presetTypes.add("mathMultiply", 0);
        presetTypes.add("mathNotEqual", 0);
        presetTypes.add("mathPlus", 0);
        presetTypes.add("moon", 184);
        presetTypes.add("nonIsoscelesTrapezoid", 0);
        presetTypes.add("noSmoking", 57);
        presetTypes.add("notchedRightArrow", 94);
        presetTypes.add("octagon", 10);
        presetTypes.add("parallelogram", 7);
        presetTypes.add("pentagon", 56);
        presetTypes.add("pie", 0);
        presetTypes.add("pieWedge", 0);
        presetTypes.add("plaque", 21);
        presetTypes.add("plaqueTabs", 0);
        presetTypes.add("plus", 11);
        presetTypes.add("quadArrow", 0);
        presetTypes.add("quadArrowCallout", 0);
        presetTypes.add("rect", 1);
        presetTypes.add("ribbon", 53);
        presetTypes.add("ribbon2", 54);
        presetTypes.add("rightArrow", 13);
        presetTypes.add("rightArrowCallout", 78);
        presetTypes.add("rightBrace", 88);
        presetTypes.add("rightBracket", 86);
        presetTypes.add("round1Rect", 0);
        presetTypes.add("round2DiagRect", 0);
        presetTypes.add("round2SameRect", 0);
        presetTypes.add("roundRect", 0);
        presetTypes.add("rtTriangle", 0);
        presetTypes.add("smileyFace", 96);
        presetTypes.add("snip1Rect", 0);
        presetTypes.add("snip2DiagRect", 0);
        presetTypes.add("snip2SameRect", 0);
        presetTypes.add("snipRoundRect", 0);
        presetTypes.add("squareTabs", 0);
        presetTypes.add("star10", 0);
        presetTypes.add("star12", 0);
        presetTypes.add("star16", 59);
        presetTypes.add("star32", 60);
        presetTypes.add("star4", 187);
        presetTypes.add("star5", 0);
        presetTypes.add("star6", 0);
        presetTypes.add("star7", 0);
        presetTypes.add("star8", 58);
        presetTypes.add("straightConnector1", 32);
        presetTypes.add("stripedRightArrow", 93);
        presetTypes.add("sun", 183);
        presetTypes.add("swooshArrow", 0);
        presetTypes.add("teardrop", 0);
        presetTypes.add("trapezoid", 0);
        presetTypes.add("triangle", 5);
        presetTypes.add("upArrow", 68);
        presetTypes.add("upArrowCallout", 79);
        presetTypes.add("upDownArrow", 70);
        presetTypes.add("upDownArrowCallout", 82);
        presetTypes.add("uturnArrow", 0);
        presetTypes.add("verticalScroll", 97);
        presetTypes.add("wave", 64);
        presetTypes.add("wedgeEllipseCallout", 63);
        presetTypes.add("wedgeRectCallout", 61);
        presetTypes.add("wedgeRoundRectCallout", 62);
    }

    /**
     * Turns any instance of Constants into null and returns every other object unchanged,
     * including null itself, so a later null check covers both cases.
     */
    static Object nullIfPlaceholder(Object o) {
        if (o instanceof Constants) {
            return null;
        }
        return o;
    }

    /**
     * When partial is true the alignment argument is ignored and 4 is returned. Otherwise 1 and 5
     * both become 5, 4 becomes 1, 2 stays 2, and every other input, including 0 and 3, becomes 0.
     * For example, mapAlignment(4, false) gives 1 while mapAlignment(4, true) gives 4.
     */
    static int mapAlignment(int alignment, boolean partial) {
        if (partial) {
            return 4;
        }
        switch (alignment) {
            case 1:
            case 5:
                return 5;
            case 4:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Inputs 0 and 2 map to themselves, 3 and 5 both map to 1, and 1 maps to 4. Any other input,
     * such as 4 or a negative number, falls to 0, the same result as input 0, so the output alone
     * cannot tell these inputs apart.
     */
    static int mapAnchor(int anchor) {
        switch (anchor) {
            case 0:
                return 0;
            case 2:
                return 2;
            case 3:
            case 5:
                return 1;
            case 1:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Returns 0, 1 and 2 unchanged; every other input is folded to 0, so an out-of-range wrap code
     * behaves exactly like wrap 0.
     */
    static int mapWrap(int wrap) {
        switch (wrap) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Works like mapWrap: 0, 1 and 2 pass through, and any other mode, for example 7 or -1,
     * becomes 0.
     */
    static int mapFillMode(int mode) {
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Builds one BindingPair per gradient stop in list order, so the result has exactly
     * stops.size() entries, and an empty list yields an empty array.
     */
    static BindingPair[] buildAdjustValues(ArrayList<GradientStop2> stops, ColorContext ctx) {
        BindingPair[] av = new BindingPair[stops.size()];
        for (int i = 0; i < stops.size(); i++) {
            GradientStop2 s = stops.get(i);
            // Each stop's color is resolved against ctx with a null second argument, and the
            // result becomes the pair's binding.
            BindingPair a;
            (a = new BindingPair()).binding = s.getColor().resolve(ctx, null);
            // The stop position is converted through PercentUtil.toEmu, divided by 100000, scaled
            // by 65536 and rounded to an int. A converted position of 50000 gives 0.5 * 65536 =
            // 32768, and 100000 gives 65536.
            a.index = tika.words.internal.MathUtil.roundToInt(PercentUtil.toEmu(s.getPosition()) / 100000.0 * 65536.0);
            av[i] = a;
        }
        return av;
    }

    /**
     * Returns the packed (x, y) offset for an index on a row-major 3x3 grid. Within each row x
     * runs -0.5, 0, 0.5, and the three rows have y values -0.5, 0 and 0.5. Index 0 is (-0.5,
     * -0.5), 4 is the centre (0, 0), 8 is (0.5, 0.5), and 9 repeats the centre.
     */
    static long presetAnchorOffset(int preset) {
        switch (preset) {
            case 1:
                return PackedPoint.packFloats(0.0F, -0.5F);
            case 2:
                return PackedPoint.packFloats(0.5F, -0.5F);
            case 3:
                return PackedPoint.packFloats(-0.5F, 0.0F);
            case 5:
                return PackedPoint.packFloats(0.5F, 0.0F);
            case 6:
                return PackedPoint.packFloats(-0.5F, 0.5F);
            case 7:
                return PackedPoint.packFloats(0.0F, 0.5F);
            case 8:
                return PackedPoint.packFloats(0.5F, 0.5F);
            case 0:
                return PackedPoint.packFloats(-0.5F, -0.5F);
            case 4:
            case 9:
                return PackedPoint.packFloats(0.0F, 0.0F);
        }
        // Any index outside 0 to 9 reaches this line and gets the raw value 0L instead of a
        // packFloats result.
        return 0L;
    }

    /**
     * Returns a signed step, scaled by range, for how far newVal has moved from currentVal. Each
     * branch divides the smaller value by the larger one, and nearly equal values count as no
     * change.
     */
    static int computeAdjustDelta(double newVal, double currentVal, int range) {
        if (tika.words.internal.MathUtil.isNearlyEqual(newVal, currentVal)) {
            return 0;
        }
        if (newVal > currentVal) {
            // Growth case: with newVal 200, currentVal 100 and range 1000, the result is (1 -
            // 100/200) * 1000 = 500.
            return (int) tika.words.internal.MathUtil2.round((1.0 - currentVal / newVal) * range);
        }
        // Shrink case: the sign of range is flipped, so newVal 50, currentVal 100 and range 1000
        // give (1 - 50/100) * -1000 = -500, the mirror of the growth example.
        return (int) tika.words.internal.MathUtil2.round((1.0 - newVal / currentVal) * -range);
    }
}
