/*
 * Base for gradient fill handlers: forMode picks a concrete handler from a mode value, load reads
 * its vertex indices, and buildPaths turns points and colours into a Canvas2 of shapes.
 */
package tika.words.internal;

/**
 * A gradient fill handler.
 */
abstract class GradientFill {

    public static GradientFill forMode(final int mode) {

        switch (mode) {
            case 0:
                return new VerticalGradientFill();
            case 1:
                return new HorizontalGradientFill();
            case 2:
                return new TriangleGradientFill();
            default:
                throw new IllegalStateException("Unexpected gradient fill mode.");
        }
    }

    public abstract void load(BitReader reader, int count) throws Exception;

    public abstract Canvas2 buildPaths(
        long[] points,
        ColorValue[] colors) throws Exception;
}
