/*
 * Holds one shared constant; the private constructor keeps the class from being instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The sink used where no other was given.
 */
public final class ShapeSinkDefaults {
    private ShapeSinkDefaults() {
    }

    /**
     * Discards every warning.
     */
    public static final ShapeSink DEFAULT = NoOpShapeSink.INSTANCE;
}
