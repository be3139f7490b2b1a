/*
 * Holds a colour setting: an enabled flag taken from isRgb, plus the colorPalette and alphaMap
 * arrays exposed as offsets and weights; the constructor stores no other argument.
 */
package com.drarorel.tika.asp.words.internal;

final class ColorParams {
    ColorParams(boolean isRgb, boolean is16Bit, boolean normalizeByGamma, int maxPixelValue, long[] colorPalette, float[] alphaMap) {
        enabled = isRgb;
        offsets = colorPalette;
        weights = alphaMap;
    }

    /**
     * Disabled instance whose arrays are null.
     */
    static ColorParams empty() {
        return new ColorParams(false, false, false, 0, null, null);
    }

    private boolean enabled;

    final boolean isEnabled() {
        return enabled;
    }

    private long[] offsets;

    final long[] getOffsets() {
        return offsets;
    }

    private float[] weights;

    final float[] getWeights() {
        return weights;
    }
}
