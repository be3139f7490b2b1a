/*
 * Holds int constants only and cannot be instantiated; the of method maps a light number onto the
 * LIGHT_ constants by adding it to LIGHT_0.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Names of the eight lights of the renderer and of the other states GLLight.enable switches on,
 * with the values OpenGL gives them. The lights are also passed to GLLight.setParameter.
 */
public final class LightIndex
{
    public static final int LIGHT_0 = 0x4000;
    public static final int LIGHT_1 = 0x4001;
    public static final int LIGHT_2 = 0x4002;
    public static final int LIGHT_3 = 0x4003;
    public static final int LIGHT_4 = 0x4004;
    public static final int LIGHT_5 = 0x4005;
    public static final int LIGHT_6 = 0x4006;
    public static final int LIGHT_7 = 0x4007;

    public static final int LIGHTING = 0x0B50;
    public static final int DEPTH_TEST = 0x0B71;
    public static final int STENCIL_TEST = 0x0B90;
    public static final int NORMALIZE = 0x0BA1;
    public static final int BLEND = 0x0BE2;

    private LightIndex()
    {
    }

    /**
     * The light with the given number, 0 to 7.
     */
    public static int of(int number)
    {
        // The range check keeps the sum between LIGHT_0 and LIGHT_7: of(3) gives LIGHT_0 + 3 =
        // LIGHT_3, and of(8) throws.
        if (number < 0 || number > 7)
        {
            throw new IllegalArgumentException("number");
        }
        return LIGHT_0 + number;
    }
}
