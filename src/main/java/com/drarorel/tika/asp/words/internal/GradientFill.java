package com.drarorel.tika.asp.words.internal;

/**
 * Represents a gradient fill mode. This is the abstract base class for the classes
 * {@link TriangleShading}, {@link LinearGradientFill}, and {@link RadialGradientFill}.
 */
abstract class GradientFill {
    /**
     * Creates a new {@link GradientFill} instance for the specified gradient fill mode.
     *
     * @param mode The gradient fill mode for which to get an instance.
     * @return A new {@link GradientFill} instance for the specified gradient fill mode.
     */
    public static GradientFill forMode(int mode) {
        // Mode 0 is radial, 1 linear and 2 triangle; the returned fill still needs load before
        // createPaths.
        switch (mode) {
            case 0:
                return new RadialGradientFill();
            case 1:
                return new LinearGradientFill();
            case 2:
                return new TriangleShading();

            // Any other mode throws rather than falling back to a default fill.
            default:
                throw new IllegalStateException("Unexpected gradient fill mode.");
        }
    }

    /**
     * Loads the gradient fill from the array of structures.
     *
     * @param reader A {@link BinaryReader} for reading a gradient fill.
     * @param count  The number of array structures.
     * @throws Exception If reading fails.
     */
    public abstract void load(BinaryReader reader, int count) throws Exception;

    /**
     * Gets the paths that represent the fill.
     *
     * @param points The packed points referenced by the loaded vertex indices.
     * @param colors The colors referenced by the loaded vertex indices.
     * @return The paths and brushes that represent the fill.
     * @throws Exception If the fill cannot be created.
     */
    public abstract DrawCanvas createPaths(long[] points, Color2[] colors) throws Exception;
}
