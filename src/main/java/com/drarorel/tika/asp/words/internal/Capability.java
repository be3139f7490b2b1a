/*
 * Holds the GL enum values as int constants, for code that passes a capability to enable or
 * disable; the class has no instances.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * OpenGL server-side capabilities switched by glEnable and glDisable, with their GL enum values.
 */
public final class Capability
{
    private Capability()
    {
    }

    public static final int DEPTH_TEST = 0x0B71;
    public static final int STENCIL_TEST = 0x0B90;
    public static final int NORMALIZE = 0x0BA1;
    public static final int BLEND = 0x0BE2;
    public static final int TEXTURE_2_D = 0x0DE1;
}
