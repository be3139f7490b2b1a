package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Stream copies and packed sizes. A packed size holds the width in the low 32 bits and the height
 * in the high 32 bits, as ints; a packed float size holds them as float bits, as FixedPoint does.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    public static long packSize(int width, int height) {
        return ((long) height << 32) | (width & 0xFFFFFFFFL);
    }

    /** Whole parts of the width and height, packed. */
    public static long packSize(double width, double height) {
        return packSize((int) width, (int) height);
    }

    public static int getWidth(long size) {
        return (int) size;
    }

    public static int getHeight(long size) {
        return (int) (size >> 32);
    }

    public static boolean isEmpty(long size) {
        return size == 0;
    }

    public static Dimension toDimension(long size) {
        return new Dimension(getWidth(size), getHeight(size));
    }

    public static long fromDimension(Dimension dimension) {
        return packSize(dimension.width, dimension.height);
    }

    /** The packed int size as a packed float size. */
    public static long toSizeF(long size) {
        return FixedPoint.pack(getWidth(size), getHeight(size));
    }

    /** Copies the rest of the input to the output. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        input.transferTo(output);
    }

    /** Copies the source from its current position to its end into the output. */
    public static void copy(InputSource source, OutputStream output) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            output.write(buffer, 0, n);
        }
    }

    /** Copies the rest of the input into the destination at its current position. */
    public static void copy(InputStream input, InputSource destination) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer, 0, buffer.length)) > 0; ) {
            destination.write(buffer, 0, n);
        }
    }

    /** The letter as an index heading shows it: upper case. */
    public static char headingKey(char c) {
        return Character.toUpperCase(c);
    }

    /** True where a line may break: white space other than the no-break spaces, and zero width space. */
    public static boolean isBreakChar(char c) {
        return c == '\u200B' || Character.isWhitespace(c) && c != '\u00A0' && c != '\u2007' && c != '\u202F';
    }

    /** True for a char that ends a word: neither a letter nor a digit. */
    public static boolean isBoundaryChar(char c) {
        return !Character.isLetterOrDigit(c);
    }

    /** True for a char without a strong text direction of its own. */
    public static boolean isNeutralChar(char c) {
        byte direction = Character.getDirectionality(c);
        return direction != Character.DIRECTIONALITY_LEFT_TO_RIGHT && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /** True for punctuation that separates: a space, dash, connector or other punctuation. */
    public static boolean isSeparatorChar(char c) {
        int type = Character.getType(c);
        return Character.isSpaceChar(c) || type == Character.DASH_PUNCTUATION || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
    /**
     * The AWT paint of a fill: a solid fill gives its colour and a two-colour pattern tiles its 8x8
     * hatch image. Other fill kinds have no paint of their own.
     */
    public static Paint createPaint(FillFormat2 fill) throws Exception {
        switch (fill.getFillType()) {
            case 0:
                return ((ValueNode3) fill).getValue().toColor();
            case 1: {
                BufferedImage tile = ImageIO.read(new ByteArrayInputStream(HatchPatternCache.getPattern((ColorPairEffect) fill)));
                return new TexturePaint(tile, new Rectangle2D.Float(0, 0, tile.getWidth(), tile.getHeight()));
            }
            default:
                throw new IllegalArgumentException("Fill type " + fill.getFillType() + " has no paint.");
        }
    }

    /**
     * Renders a linear gradient over its rectangle into a PNG image, so that a target without
     * transparent shadings can draw it as an image pattern.
     */
    public static ImageNode rectangleToImage(RectangleShape2 shape) throws Exception {
        RectF rect = shape.getRectangle();
        int width = Math.max(1, (int) Math.ceil(rect.getWidth()));
        int height = Math.max(1, (int) Math.ceil(rect.getHeight()));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // The image starts at the rectangle's corner, so the gradient is moved there.
            g.setPaint(createGradientPaint(shape, rect.getLeft(), rect.getTop()));
            g.fillRect(0, 0, width, height);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return new ImageNode(output.toByteArray(), 0);
    }

    /**
     * A linear gradient runs from its start colour at the left edge of its rectangle to its end
     * colour at the right edge.
     */
    private static Paint createGradientPaint(RectangleShape2 shape, float originX, float originY) {
        RectF rect = shape.getRectangle();
        float y = rect.getTop() + rect.getHeight() / 2 - originY;
        Color start = shape.getStrokeStyle().toColor();
        Color end = shape.getFillStyle().toColor();
        return new GradientPaint(rect.getLeft() - originX, y, start, rect.getRight() - originX, y, end);
    }
}
