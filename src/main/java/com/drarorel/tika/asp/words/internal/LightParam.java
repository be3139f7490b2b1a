/*
 * Holds int constants only and cannot be instantiated; each value is one more than the one before,
 * from AMBIENT to QUADRATIC_ATTENUATION.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Names of the light parameters set through GLLight.setParameter, with the values OpenGL gives
 * them. Colours are RGBA and the position is x, y, z, w.
 */
public final class LightParam
{
    public static final int AMBIENT = 0x1200;
    public static final int DIFFUSE = 0x1201;
    public static final int SPECULAR = 0x1202;
    public static final int POSITION = 0x1203;
    public static final int SPOT_DIRECTION = 0x1204;
    public static final int SPOT_EXPONENT = 0x1205;
    public static final int SPOT_CUTOFF = 0x1206;
    public static final int CONSTANT_ATTENUATION = 0x1207;
    public static final int LINEAR_ATTENUATION = 0x1208;
    public static final int QUADRATIC_ATTENUATION = 0x1209;

    private LightParam()
    {
    }
}
