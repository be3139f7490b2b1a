package com.drarorel.tika.asp.words;

/**
 * Specifies line styles.
 */
public final class LineStyle {
    private LineStyle() {
    }

    /**
     * "No line style is displayed."
     */
    public static final int NONE = 0;

    /**
     * "A single line style is displayed."
     */
    public static final int SINGLE = 1;

    /**
     * "A thick line style is displayed."
     */
    public static final int THICK = 2;

    /**
     * "A double line style is displayed."
     */
    public static final int DOUBLE = 3;

    /**
     * "A very thin line style is displayed."
     */
    public static final int HAIRLINE = 5;

    /**
     * "A dotted line style is displayed."
     */
    public static final int DOT = 6;

    /**
     * "A dashed line style with large gaps is displayed."
     */
    public static final int DASH_LARGE_GAP = 7;

    /**
     * "A dot-dash line style is displayed."
     */
    public static final int DOT_DASH = 8;

    /**
     * "A dot-dot-dash line style is displayed."
     */
    public static final int DOT_DOT_DASH = 9;

    /**
     * "A triple line style is displayed."
     */
    public static final int TRIPLE = 10;

    /**
     * "A thin-thick line style with a small gap is displayed."
     */
    public static final int THIN_THICK_SMALL_GAP = 11;

    /**
     * "A thick-thin line style with a small gap is displayed."
     */
    public static final int THICK_THIN_SMALL_GAP = 12;

    /**
     * "A thin-thick-thin line style with a small gap is displayed."
     */
    public static final int THIN_THICK_THIN_SMALL_GAP = 13;

    /**
     * "A thin-thick line style with a medium gap is displayed."
     */
    public static final int THIN_THICK_MEDIUM_GAP = 14;

    /**
     * "A thick-thin line style with a medium gap is displayed."
     */
    public static final int THICK_THIN_MEDIUM_GAP = 15;

    /**
     * "A thin-thick-thin line style with a medium gap is displayed."
     */
    public static final int THIN_THICK_THIN_MEDIUM_GAP = 16;

    /**
     * "A thin-thick line style with a large gap is displayed."
     */
    public static final int THIN_THICK_LARGE_GAP = 17;

    /**
     * "A thick-thin line style with a large gap is displayed."
     */
    public static final int THICK_THIN_LARGE_GAP = 18;

    /**
     * "A thin-thick-thin line style with a large gap is displayed."
     */
    public static final int THIN_THICK_THIN_LARGE_GAP = 19;

    /**
     * "A single wavy line style is displayed."
     */
    public static final int WAVE = 20;

    /**
     * "A double wavy line style is displayed."
     */
    public static final int DOUBLE_WAVE = 21;

    /**
     * "A dash line style with a small gap is displayed."
     */
    public static final int DASH_SMALL_GAP = 22;

    /**
     * "A dash-dot-stroker line style is displayed."
     */
    public static final int DASH_DOT_STROKER = 23;

    /**
     * "An emboss line style is displayed."
     */
    public static final int EMBOSS_3_D = 24;

    /**
     * "An engrave line style is displayed."
     */
    public static final int ENGRAVE_3_D = 25;

    /**
     * "An outset line style is displayed."
     */
    public static final int OUTSET = 26;

    /**
     * "An inset line style is displayed."
     */
    public static final int INSET = 27;

    public static String getName(int lineStyle) {
        switch (lineStyle) {
            case 0:
                return "NONE";
            case 1:
                return "SINGLE";
            case 2:
                return "THICK";
            case 3:
                return "DOUBLE";
            case 5:
                return "HAIRLINE";
            case 6:
                return "DOT";
            case 7:
                return "DASH_LARGE_GAP";
            case 8:
                return "DOT_DASH";
            case 9:
                return "DOT_DOT_DASH";
            case 10:
                return "TRIPLE";
            case 11:
                return "THIN_THICK_SMALL_GAP";
            case 12:
                return "THICK_THIN_SMALL_GAP";
            case 13:
                return "THIN_THICK_THIN_SMALL_GAP";
            case 14:
                return "THIN_THICK_MEDIUM_GAP";
            case 15:
                return "THICK_THIN_MEDIUM_GAP";
            case 16:
                return "THIN_THICK_THIN_MEDIUM_GAP";
            case 17:
                return "THIN_THICK_LARGE_GAP";
            case 18:
                return "THICK_THIN_LARGE_GAP";
            case 19:
                return "THIN_THICK_THIN_LARGE_GAP";
            case 20:
                return "WAVE";
            case 21:
                return "DOUBLE_WAVE";
            case 22:
                return "DASH_SMALL_GAP";
            case 23:
                return "DASH_DOT_STROKER";
            case 24:
                return "EMBOSS_3_D";
            case 25:
                return "ENGRAVE_3_D";
            case 26:
                return "OUTSET";
            case 27:
                return "INSET";
            default:
                return "Unknown LineStyle value.";
        }
    }

    public static String toString(int lineStyle) {
        switch (lineStyle) {
            case 0:
                return "None";
            case 1:
                return "Single";
            case 2:
                return "Thick";
            case 3:
                return "Double";
            case 5:
                return "Hairline";
            case 6:
                return "Dot";
            case 7:
                return "DashLargeGap";
            case 8:
                return "DotDash";
            case 9:
                return "DotDotDash";
            case 10:
                return "Triple";
            case 11:
                return "ThinThickSmallGap";
            case 12:
                return "ThickThinSmallGap";
            case 13:
                return "ThinThickThinSmallGap";
            case 14:
                return "ThinThickMediumGap";
            case 15:
                return "ThickThinMediumGap";
            case 16:
                return "ThinThickThinMediumGap";
            case 17:
                return "ThinThickLargeGap";
            case 18:
                return "ThickThinLargeGap";
            case 19:
                return "ThinThickThinLargeGap";
            case 20:
                return "Wave";
            case 21:
                return "DoubleWave";
            case 22:
                return "DashSmallGap";
            case 23:
                return "DashDotStroker";
            case 24:
                return "Emboss3D";
            case 25:
                return "Engrave3D";
            case 26:
                return "Outset";
            case 27:
                return "Inset";
            default:
                return "Unknown LineStyle value.";
        }
    }

    public static int fromName(String lineStyleName) {
        if ("NONE".equals(lineStyleName)) {
            return NONE;
        }
        if ("SINGLE".equals(lineStyleName)) {
            return SINGLE;
        }
        if ("THICK".equals(lineStyleName)) {
            return THICK;
        }
        if ("DOUBLE".equals(lineStyleName)) {
            return DOUBLE;
        }
        if ("HAIRLINE".equals(lineStyleName)) {
            return HAIRLINE;
        }
        if ("DOT".equals(lineStyleName)) {
            return DOT;
        }
        if ("DASH_LARGE_GAP".equals(lineStyleName)) {
            return DASH_LARGE_GAP;
        }
        if ("DOT_DASH".equals(lineStyleName)) {
            return DOT_DASH;
        }
        if ("DOT_DOT_DASH".equals(lineStyleName)) {
            return DOT_DOT_DASH;
        }
        if ("TRIPLE".equals(lineStyleName)) {
            return TRIPLE;
        }
        if ("THIN_THICK_SMALL_GAP".equals(lineStyleName)) {
            return THIN_THICK_SMALL_GAP;
        }
        if ("THICK_THIN_SMALL_GAP".equals(lineStyleName)) {
            return THICK_THIN_SMALL_GAP;
        }
        if ("THIN_THICK_THIN_SMALL_GAP".equals(lineStyleName)) {
            return THIN_THICK_THIN_SMALL_GAP;
        }
        if ("THIN_THICK_MEDIUM_GAP".equals(lineStyleName)) {
            return THIN_THICK_MEDIUM_GAP;
        }
        if ("THICK_THIN_MEDIUM_GAP".equals(lineStyleName)) {
            return THICK_THIN_MEDIUM_GAP;
        }
        if ("THIN_THICK_THIN_MEDIUM_GAP".equals(lineStyleName)) {
            return THIN_THICK_THIN_MEDIUM_GAP;
        }
        if ("THIN_THICK_LARGE_GAP".equals(lineStyleName)) {
            return THIN_THICK_LARGE_GAP;
        }
        if ("THICK_THIN_LARGE_GAP".equals(lineStyleName)) {
            return THICK_THIN_LARGE_GAP;
        }
        if ("THIN_THICK_THIN_LARGE_GAP".equals(lineStyleName)) {
            return THIN_THICK_THIN_LARGE_GAP;
        }
        if ("WAVE".equals(lineStyleName)) {
            return WAVE;
        }
        if ("DOUBLE_WAVE".equals(lineStyleName)) {
            return DOUBLE_WAVE;
        }
        if ("DASH_SMALL_GAP".equals(lineStyleName)) {
            return DASH_SMALL_GAP;
        }
        if ("DASH_DOT_STROKER".equals(lineStyleName)) {
            return DASH_DOT_STROKER;
        }
        if ("EMBOSS_3_D".equals(lineStyleName)) {
            return EMBOSS_3_D;
        }
        if ("ENGRAVE_3_D".equals(lineStyleName)) {
            return ENGRAVE_3_D;
        }
        if ("OUTSET".equals(lineStyleName)) {
            return OUTSET;
        }
        if ("INSET".equals(lineStyleName)) {
            return INSET;
        }
        throw new IllegalArgumentException("Unknown LineStyle name.");
    }

    public static int[] getValues() {
        return new int[] { NONE, SINGLE, THICK, DOUBLE, HAIRLINE, DOT, DASH_LARGE_GAP, DOT_DASH, DOT_DOT_DASH, TRIPLE, THIN_THICK_SMALL_GAP, THICK_THIN_SMALL_GAP, THIN_THICK_THIN_SMALL_GAP, THIN_THICK_MEDIUM_GAP, THICK_THIN_MEDIUM_GAP, THIN_THICK_THIN_MEDIUM_GAP, THIN_THICK_LARGE_GAP, THICK_THIN_LARGE_GAP, THIN_THICK_THIN_LARGE_GAP, WAVE, DOUBLE_WAVE, DASH_SMALL_GAP, DASH_DOT_STROKER, EMBOSS_3_D, ENGRAVE_3_D, OUTSET, INSET };
    }

    /**
     * Number of values in this enumeration.
     */
    public static final int length = 27;
}
