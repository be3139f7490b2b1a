package tika.words;

/**
 * Specifies the border's line style.
 */
final public class LineStyle {

    /**
     * No border.
     */
    public final static int NONE = 0;

    /**
     * The border is a single line.
     */
    public final static int SINGLE = 1;

    /**
     * The border is a single, thick line.
     */
    public final static int THICK = 2;

    /**
     * The border consists of 2 single lines.
     */
    public final static int DOUBLE = 3;

    /**
     * The border is a hairline.
     */
    public final static int HAIRLINE = 5;

    /**
     * The border consists of dots.
     */
    public final static int DOT = 6;

    /**
     * The border consists of a dash, followed by a large gap.
     */
    public final static int DASH_LARGE_GAP = 7;

    /**
     * The border consists of a dot followed by a dash.
     */
    public final static int DOT_DASH = 8;

    /**
     * The border consists of a dot, followed by another dot, followed by a dash.
     */
    public final static int DOT_DOT_DASH = 9;

    /**
     * The border consists of 3 single lines.
     */
    public final static int TRIPLE = 10;

    /**
     * The border is a thin line followed by a thick line and a small gap between.
     */
    public final static int THIN_THICK_SMALL_GAP = 11;

    /**
     * The border is a thick line followed by a thin line and a small gap between.
     */
    public final static int THICK_THIN_SMALL_GAP = 12;

    /**
     * The border is a thin line followed by a thick line followed by a thin line and a small gap between each of the lines.
     */
    public final static int THIN_THICK_THIN_SMALL_GAP = 13;

    /**
     * The border is a thin line followed by a thick line and a medium gap between.
     */
    public final static int THIN_THICK_MEDIUM_GAP = 14;

    /**
     * The border is a thick line followed by a thin line and a medium gap between.
     */
    public final static int THICK_THIN_MEDIUM_GAP = 15;

    /**
     * The border is a thin line followed by a thick line followed by a thin line and a medium gap between each of the lines.
     */
    public final static int THIN_THICK_THIN_MEDIUM_GAP = 16;

    /**
     * The border is a thin line followed by a thick line and a large gap between.
     */
    public final static int THIN_THICK_LARGE_GAP = 17;

    /**
     * The border is a thick line followed by a thin line and a large gap between.
     */
    public final static int THICK_THIN_LARGE_GAP = 18;

    /**
     * The border is a thin line followed by a thick line followed by a thin line and a large gap between each of the lines.
     */
    public final static int THIN_THICK_THIN_LARGE_GAP = 19;

    /**
     * The border is a wavy line.
     */
    public final static int WAVE = 20;

    /**
     * The border is 2 wavy lines.
     */
    public final static int DOUBLE_WAVE = 21;

    /**
     * The border is dashed, with a small gap between the dashes.
     */
    public final static int DASH_SMALL_GAP = 22;

    /**
     * The border consists of a dash followed by a dot.
     */
    public final static int DASH_DOT_STROKER = 23;

    /**
     * The border is an embossed look.
     */
    public final static int EMBOSS_3_D = 24;

    /**
     * The border is an engraved look.
     */
    public final static int ENGRAVE_3_D = 25;

    /**
     * The border is an outset look.
     */
    public final static int OUTSET = 26;

    /**
     * The border is an inset look.
     */
    public final static int INSET = 27;

    /**
     * The number of LineStyle members.
     */
    public final static int length = 27;


    /**
     * Private so the class is used only through its static constants and helpers.
     */
    private LineStyle() {
    }

    /**
     * Returns a name of the specified value of the LineStyle class.
     *
     * @param lineStyle The value to get a name.
     * @return Returns the name of the integer that is specified as the lineStyle parameter.
     */
    public static String getName(int lineStyle) {
        // Maps a value to its upper-case constant name, the spelling fromName parses. A value
        // added or renumbered must change here, in toString, in fromName and in getValues, or the
        // four will disagree.
        switch (lineStyle) {
            case 0:
                return "NONE";
            case 1:
                return "SINGLE";
            case 2:
                return "THICK";
            case 3:
                return "DOUBLE";
            // No style has the value 4. Value 3 jumps straight to 5 here, in toString, in fromName
            // and in getValues.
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
            // Undefined values, including 4, negatives and anything above 27, return this text and
            // do not throw. Callers that need to reject bad input must check the value first, for
            // example against getValues.
            default:
                return "Unknown LineStyle value.";
        }
    }

    /**
     * Returns a String that represents the specified LineStyle value.
     */
    public static String toString(int lineStyle) {
        // Gives the PascalCase display form, which differs from the constant name, e.g. 16 gives
        // "ThinThickThinMediumGap" where getName gives "THIN_THICK_THIN_MEDIUM_GAP". fromName does
        // not accept this form.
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
                // Here the suffix is written "3D" with no separator, while the constant name for
                // 24 is "EMBOSS_3_D". The same holds for 25 just below.
                return "Emboss3D";
            case 25:
                return "Engrave3D";
            case 26:
                return "Outset";
            case 27:
                return "Inset";
            // As in getName, an undefined value returns text and does not throw.
            default:
                return "Unknown LineStyle value.";
        }
    }

    /**
     * Converts a LineStyle name to its internal integer value.
     *
     * @param lineStyleName The name of the LineStyle value.
     * @return Returns the LineStyle value, as an integer.
     */
    public static int fromName(String lineStyleName) {
        // Matching is exact and case-sensitive and covers only the upper-case names that getName
        // returns. Because the literal is the receiver of equals, a null argument does not throw
        // here; it falls through every test to the exception at the end.
        if ("NONE".equals(lineStyleName)) {
            return 0;
        } else {
            if ("SINGLE".equals(lineStyleName)) {
                return 1;
            } else {
                if ("THICK".equals(lineStyleName)) {
                    return 2;
                } else {
                    if ("DOUBLE".equals(lineStyleName)) {
                        return 3;
                    } else {
                        // There is no test for 4 because no name maps to it. Any value fromName
                        // returns is therefore one of the entries in getValues.
                        if ("HAIRLINE".equals(lineStyleName)) {
                            return 5;
                        } else {
                            if ("DOT".equals(lineStyleName)) {
                                return 6;
                            } else {
                                if ("DASH_LARGE_GAP".equals(lineStyleName)) {
                                    return 7;
                                } else {
                                    if ("DOT_DASH".equals(lineStyleName)) {
                                        return 8;
                                    } else {
                                        if ("DOT_DOT_DASH".equals(lineStyleName)) {
                                            return 9;
                                        } else {
                                            if ("TRIPLE".equals(lineStyleName)) {
                                                return 10;
                                            } else {
                                                if ("THIN_THICK_SMALL_GAP".equals(lineStyleName)) {
                                                    return 11;
                                                } else {
                                                    if ("THICK_THIN_SMALL_GAP".equals(lineStyleName)) {
                                                        return 12;
                                                    } else {
                                                        if ("THIN_THICK_THIN_SMALL_GAP".equals(lineStyleName)) {
                                                            return 13;
                                                        } else {
                                                            if ("THIN_THICK_MEDIUM_GAP".equals(lineStyleName)) {
                                                                return 14;
                                                            } else {
                                                                if ("THICK_THIN_MEDIUM_GAP".equals(lineStyleName)) {
                                                                    return 15;
                                                                } else {
                                                                    if ("THIN_THICK_THIN_MEDIUM_GAP".equals(lineStyleName)) {
                                                                        return 16;
                                                                    } else {
                                                                        if ("THIN_THICK_LARGE_GAP".equals(lineStyleName)) {
                                                                            return 17;
                                                                        } else {
                                                                            if ("THICK_THIN_LARGE_GAP".equals(lineStyleName)) {
                                                                                return 18;
                                                                            } else {
                                                                                if ("THIN_THICK_THIN_LARGE_GAP".equals(lineStyleName)) {
                                                                                    return 19;
                                                                                } else {
                                                                                    if ("WAVE".equals(lineStyleName)) {
                                                                                        return 20;
                                                                                    } else {
                                                                                        if ("DOUBLE_WAVE".equals(lineStyleName)) {
                                                                                            return 21;
                                                                                        } else {
                                                                                            if ("DASH_SMALL_GAP".equals(lineStyleName)) {
                                                                                                return 22;
                                                                                            } else {
                                                                                                if ("DASH_DOT_STROKER".equals(lineStyleName)) {
                                                                                                    return 23;
                                                                                                } else {
                                                                                                    if ("EMBOSS_3_D".equals(lineStyleName)) {
                                                                                                        return 24;
                                                                                                    } else {
                                                                                                        if ("ENGRAVE_3_D".equals(lineStyleName)) {
                                                                                                            return 25;
                                                                                                        } else {
                                                                                                            if ("OUTSET".equals(lineStyleName)) {
                                                                                                                return 26;
                                                                                                            } else {
                                                                                                                if ("INSET".equals(lineStyleName)) {
                                                                                                                    return 27;
                                                                                                                } else {
                                                                                                                    // Reached for null, for an empty string, for the
                                                                                                                    // PascalCase forms from toString and for names in
                                                                                                                    // any other case.
                                                                                                                    throw new IllegalArgumentException("Unknown LineStyle name.");
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets an array of LineStyle integers, that consists of all possible values.
     *
     * @return Returns an array of all possible LineStyle values,represented by integers.
     */
    public static int[] getValues() {
        // Lists every defined value in ascending order with 4 skipped, 27 entries in all. A new
        // array is built on each call, so callers may modify it freely.
        int[] values = new int[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
        return values;
    }
}
