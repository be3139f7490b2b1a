/*
 * Turns a stroke style into cap and dash data for drawing lines. The cap helpers turn style cap
 * codes into a side code (1 gives 2, 2 gives 1, anything else 0), and the two match methods test a
 * side against a cap type. getDashPattern picks a built-in on/off pattern or the style's own,
 * works on a copy of it, and scales it by the stroke width, widening it if asked.
 */
package tika.words.internal;

final class DashPatterns
{
	/**
	 * The start cap is checked first, then the end cap; only when neither is 1 or 2 can a dashed
	 * style with dash cap 2 give 1, and otherwise the result is 0.
	 */
	static int getLineSide(StrokeStyle style) {
        switch (style.getStartCap()) {
            case 1: {
                return 2;
            }
            case 2: {
                return 1;
            }
            default: {
                switch (style.getEndCap()) {
                    case 1: {
                        return 2;
                    }
                    case 2: {
                        return 1;
                    }
                    default: {
                        if (style.getDashStyle() != 0) {
                            switch (style.getDashCap()) {
                                case 2: {
                                    return 1;
                                }
                            }
                        }
                        return 0;
                    }
                }
            }
        }
    }
    
    /**
     * The reverse of the side mapping: cap 0 pairs with side 0, cap 1 with side 2, cap 2 with side
     * 1; any other cap type is false.
     */
    static boolean matchesCapType(final int side, final int capType) {
        switch (capType) {
            case 0: {
                if (side == 0) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (side == 2) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (side == 1) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Like matchesCapType, but cap type 2 falls to the default and is always false.
     */
    static boolean matchesCapSimple(final int side, final int capType) {
        switch (capType) {
            case 0: {
                if (side == 0) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (side == 2) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    static int getCapSide(final StrokeStyle style) {
        switch (style.getCapStyle()) {
            case 1: {
                return 2;
            }
            case 2: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Dash styles 0 to 5 are accepted and any other value throws; style 0 gives an empty array,
     * which means a solid line.
     */
    static float[] getDashPattern(final StrokeStyle style, final boolean widen) {
        float[] pattern;
        switch (style.getDashStyle()) {
            case 0: {
                pattern = DashPatterns.EMPTY_DASH;
                break;
            }
            case 1: {
                pattern = DashPatterns.DASH_3_1;
                break;
            }
            case 2: {
                pattern = DashPatterns.DASH_1_1;
                break;
            }
            case 3: {
                pattern = DashPatterns.DASH_3_1_1_1;
                break;
            }
            case 4: {
                pattern = DashPatterns.DASH_3_1_1_1_1_1;
                break;
            }
            case 5: {
                // Style 5 uses the style's own pattern, which is then copied like the built-in
                // ones.
                pattern = style.getCustomDashPattern();
                break;
            }
            default: {
                throw new IllegalStateException("Unknown dash style.");
            }
        }
        // Work on a copy so the shared patterns stay untouched.
        final float[] dashes = new float[pattern.length];
        System.arraycopy(pattern, 0, dashes, 0, pattern.length);
        applyOffset(style, dashes, widen);
        return dashes;
    }
    
    // Scales the pattern by the stroke width; when widening, even entries grow by one and odd entries shrink by one.
    private static void applyOffset(final StrokeStyle style, final float[] dashes, final boolean widen) {
        // A zero width counts as 1. Example: DASH_3_1 at width 2 with widen gives (3+1)*2 = 8 and
        // (1-1)*2 = 0, and without widen gives 6 and 2.
        final float scale = MathUtil.isZero(style.getWidth()) ? 1.0f : style.getWidth();
        for (int i = 0; i < dashes.length; ++i) {
            if (MathUtil.isEven(i)) {
                float value;
                if (widen) {
                    value = dashes[i] + 1.0f;
                }
                else {
                    value = dashes[i];
                }
                dashes[i] = value * scale;
            }
            else {
                float value;
                if (widen) {
                    value = dashes[i] - 1.0f;
                }
                else {
                    value = dashes[i];
                }
                dashes[i] = value * scale;
            }
        }
    }
    
    /**
     * Shared templates in stroke-width units, with dashes at even positions and gaps at odd ones;
     * getDashPattern only reads them and copies them.
     */
    private static float[] EMPTY_DASH;
    private static float[] DASH_3_1;
    private static float[] DASH_1_1;
    private static float[] DASH_3_1_1_1;
    private static float[] DASH_3_1_1_1_1_1;
    
    static {
        DashPatterns.EMPTY_DASH = new float[0];
        DashPatterns.DASH_3_1 = new float[] { 3.0f, 1.0f };
        DashPatterns.DASH_1_1 = new float[] { 1.0f, 1.0f };
        DashPatterns.DASH_3_1_1_1 = new float[] { 3.0f, 1.0f, 1.0f, 1.0f };
        DashPatterns.DASH_3_1_1_1_1_1 = new float[] { 3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
    }
}
