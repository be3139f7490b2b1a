/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.util;

import java.awt.color.ColorSpace;

/** A CMYK colour space by the plain formulas: red = (1 - cyan) * (1 - black), and so on. */
public final class SimpleCMYKColorSpace extends ColorSpace {
    private static final SimpleCMYKColorSpace INSTANCE = new SimpleCMYKColorSpace();
    private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    private SimpleCMYKColorSpace() {
        super(TYPE_CMYK, 4);
    }

    public static SimpleCMYKColorSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public float[] toRGB(float[] cmyk) {
        float white = 1 - cmyk[3];
        return new float[]{(1 - cmyk[0]) * white, (1 - cmyk[1]) * white, (1 - cmyk[2]) * white};
    }

    @Override
    public float[] fromRGB(float[] rgb) {
        float black = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float white = 1 - black;
        if (white == 0) {
            return new float[]{0, 0, 0, 1};
        }
        return new float[]{(white - rgb[0]) / white, (white - rgb[1]) / white, (white - rgb[2]) / white, black};
    }

    @Override
    public float[] toCIEXYZ(float[] cmyk) {
        return SRGB.toCIEXYZ(toRGB(cmyk));
    }

    @Override
    public float[] fromCIEXYZ(float[] xyz) {
        return fromRGB(SRGB.fromCIEXYZ(xyz));
    }
}
