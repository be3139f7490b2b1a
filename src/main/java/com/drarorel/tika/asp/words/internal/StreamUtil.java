/*
 * Static helpers for packing sizes into longs, copying streams, classifying chars for text layout,
 * and turning fills and gradients into AWT paints or PNG images. All size helpers share one
 * layout: width in the low 32 bits and height in the high 32 bits. The rendering helpers each
 * build an ARGB BufferedImage sized to the shape, paint it, and encode it as PNG inside a new
 * ImageNode.
 */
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
        // Masking the width with 0xFFFFFFFFL stops a negative width from sign-extending into the
        // height. For example, packSize(3, 2) is 0x0000000200000003 and packSize(-1, 2) is
        // 0x00000002FFFFFFFF.
        return ((long) height << 32) | (width & 0xFFFFFFFFL);
    }

    /** Whole parts of the width and height, packed. */
    public static long packSize(double width, double height) {
        // The casts truncate toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return packSize((int) width, (int) height);
    }

    public static int getWidth(long size) {
        // The cast keeps only the low 32 bits, restoring a negative width such as -1 from
        // 0x00000002FFFFFFFF.
        return (int) size;
    }

    public static int getHeight(long size) {
        // The arithmetic shift keeps the height's sign.
        return (int) (size >> 32);
    }

    public static boolean isEmpty(long size) {
        // True only when both width and height are 0; a size of 0 by 5 is not empty.
        return size == 0;
    }

    /** Whether the packed size is no wider and no taller than the packed limit. */
    public static boolean fitsWithin(long size, long limit) {
        // Both parts compare as signed ints, so (3, 2) fits within (3, 4) but (4, 1) does not.
        return getWidth(size) <= getWidth(limit) && getHeight(size) <= getHeight(limit);
    }

    public static Dimension toDimension(long size) {
        return new Dimension(getWidth(size), getHeight(size));
    }

    public static long fromDimension(Dimension dimension) {
        return packSize(dimension.width, dimension.height);
    }

    /** The packed int size as a packed float size. */
    public static long toSizeF(long size) {
        // The parts are unpacked as ints and repacked by FixedPoint as floats, so (3, 2) becomes
        // the float pair 3.0 and 2.0.
        return FixedPoint.pack(getWidth(size), getHeight(size));
    }

    /** Copies the rest of the input to the output. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        // InputStream.transferTo reads until end of stream and closes neither stream.
        input.transferTo(output);
    }

    /** Copies the source from its current position to its end into the output. */
    public static void copy(InputSource source, OutputStream output) throws Exception {
        byte[] buffer = new byte[8192];
        // Stops at the first read that returns 0 or less, so a source whose read gives 0 before
        // its end ends the copy there.
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            output.write(buffer, 0, n);
        }
    }

    /** Copies the rest of the input into the destination at its current position. */
    public static void copy(InputStream input, InputSource destination) throws Exception {
        byte[] buffer = new byte[8192];
        // Same stopping rule as above: a read of 0 or less ends the copy.
        for (int n; (n = input.read(buffer, 0, buffer.length)) > 0; ) {
            destination.write(buffer, 0, n);
        }
    }

    /** The letter as an index heading shows it: upper case. */
    public static char headingKey(char c) {
        // 'a' gives 'A'; a char without an upper-case form comes back unchanged.
        return Character.toUpperCase(c);
    }

    /** True where a line may break: white space other than the no-break spaces, and zero width space. */
    public static boolean isBreakChar(char c) {
        // && binds tighter than ||, so zero width space counts on its own, while the no-break
        // exclusions apply only to the white-space test.
        return c == '\u200B' || Character.isWhitespace(c) && c != '\u00A0' && c != '\u2007' && c != '\u202F';
    }

    /** True for a char that ends a word: neither a letter nor a digit. */
    public static boolean isBoundaryChar(char c) {
        // Everything other than a letter or digit ends a word, including spaces, punctuation and
        // '_'.
        return !Character.isLetterOrDigit(c);
    }

    /** True for a char without a strong text direction of its own. */
    public static boolean isNeutralChar(char c) {
        byte direction = Character.getDirectionality(c);
        // Only the three strong types are excluded, so digits, spaces, punctuation and undefined
        // chars all count as neutral.
        return direction != Character.DIRECTIONALITY_LEFT_TO_RIGHT && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /** True for punctuation that separates: a space, dash, connector or other punctuation. */
    public static boolean isSeparatorChar(char c) {
        int type = Character.getType(c);
        // '-' (dash), '_' (connector), and '.' or ',' (other punctuation) count as separators;
        // brackets, which have their own start and end types, do not.
        return Character.isSpaceChar(c) || type == Character.DASH_PUNCTUATION || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    public static String codePointToString(int codePoint) {
        // A supplementary code point becomes a surrogate pair, so the string may be two chars
        // long; an invalid code point makes Character.toChars throw IllegalArgumentException.
        return new String(Character.toChars(codePoint));
    }
    /**
     * The AWT paint of a fill: a solid fill gives its colour and a two-colour pattern tiles its 8x8
     * hatch image. Other fill kinds have no paint of their own.
     */
    public static Paint createPaint(FillFormat2 fill) throws Exception {
        // The fill type selects the cast: type 0 reads the fill as a ValueNode3 holding one
        // colour, and type 1 as a ColorPairEffect whose hatch bytes come from HatchPatternCache.
        switch (fill.getFillType()) {
            case 0:
                return ((ValueNode3) fill).getValue().toColor();
            case 1: {
                BufferedImage tile = ImageIO.read(new ByteArrayInputStream(HatchPatternCache.getPattern((ColorPairEffect) fill)));
                // Anchoring the tile at the origin with its own pixel size repeats it at one image
                // pixel per user-space unit.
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
        // Ceiling with a minimum of 1 keeps the image non-empty: a width of 10.2 gives 11 pixels,
        // and 0 gives 1.
        int width = Math.max(1, (int) Math.ceil(rect.getWidth()));
        int height = Math.max(1, (int) Math.ceil(rect.getHeight()));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // The image starts at the rectangle's corner, so the gradient is moved there.
            g.setPaint(createGradientPaint(shape, rect.getLeft(), rect.getTop()));
            g.fillRect(0, 0, width, height);
        } finally {
            // The graphics context is released even when painting throws.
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
        // Start and end share this y, the rectangle's vertical middle, so the colour changes only
        // along x.
        float y = rect.getTop() + rect.getHeight() / 2 - originY;
        Color start = shape.getStrokeStyle().toColor();
        Color end = shape.getFillStyle().toColor();
        // Subtracting the origin maps the rectangle's left edge to image x 0. For a rectangle at
        // left 5 and width 10 with origin 5, the gradient runs from x 0 to x 10 of the image.
        return new GradientPaint(rect.getLeft() - originX, y, start, rect.getRight() - originX, y, end);
    }

    /**
     * Renders a path gradient into a PNG image that covers bounds, one pixel a unit, so that a
     * target without path shadings can draw it as an image pattern. The path, moved by the shade's
     * transform, is cut into triangles from the centre point to each of its edges; inside a
     * triangle the colour mixes the centre colour and the colours of the edge's two points by the
     * pixel's barycentric weights. The points take the surround colours in order (the last one
     * repeats when there are fewer colours than points; with none, all take the centre colour).
     * Pixels outside the path stay transparent.
     */
    public static ImageNode shadeToImage(ColorShade shade, RectF bounds) throws Exception {
        // Same sizing rule as rectangleToImage: round up, with at least one pixel each way.
        int width = Math.max(1, (int) Math.ceil(bounds.getWidth()));
        int height = Math.max(1, (int) Math.ceil(bounds.getHeight()));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // Without content no pixel is painted, and a fully transparent image of the bounds' size
        // is returned.
        java.awt.geom.GeneralPath path = shade.getContent() != null ? ShapeData.toGeneralPath(shade.getContent()) : null;
        if (path != null) {
            java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
            // The image starts at the corner of the bounds.
            transform.translate(-bounds.getLeft(), -bounds.getTop());
            Transform shadeTransform = shade.getTransform();
            if (shadeTransform != null)
                transform.concatenate(new java.awt.geom.AffineTransform(shadeTransform.getM00(), shadeTransform.getM10(),
                        shadeTransform.getM01(), shadeTransform.getM11(), shadeTransform.getTx(), shadeTransform.getTy()));
            java.awt.Shape area = transform.createTransformedShape(path);

            // The centre comes packed in getOffset: x from the low 32 bits read as float bits, and
            // y through FixedPoint.getY. It is then moved by the same transform as the path.
            double[] center = {Float.intBitsToFloat((int) shade.getOffset()), FixedPoint.getY(shade.getOffset())};
            transform.transform(center, 0, center, 0, 1);
            Color centerColor = shade.getCenterColor().toColor();

            java.util.ArrayList<double[]> points = new java.util.ArrayList<>();
            // Flattening with tolerance 0.25 turns curves into line segments. Only the end points
            // of move and line segments are kept; close segments add no point, and the last point
            // joins back to the first through (i + 1) % n.
            java.awt.geom.PathIterator it = area.getPathIterator(null, 0.25);
            double[] coords = new double[6];
            while (!it.isDone()) {
                int kind = it.currentSegment(coords);
                if (kind == java.awt.geom.PathIterator.SEG_MOVETO || kind == java.awt.geom.PathIterator.SEG_LINETO)
                    points.add(new double[] {coords[0], coords[1]});
                it.next();
            }

            Color2[] surround = shade.getSurroundColors();
            int n = points.size();
            Color[] pointColors = new Color[n];
            for (int i = 0; i < n; i++) {
                // With surround colours (r, g) and four points, the points get r, g, g, g.
                if (surround == null || surround.length == 0)
                    pointColors[i] = centerColor;
                else
                    pointColors[i] = surround[Math.min(i, surround.length - 1)].toColor();
            }

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Sampling happens at the pixel centre, for example (0.5, 0.5) for pixel (0,
                    // 0).
                    double px = x + 0.5;
                    double py = y + 0.5;
                    // Fewer than two points make no triangle, so such pixels stay transparent,
                    // like those outside the path.
                    if (n < 2 || !area.contains(px, py))
                        continue;
                    Color color = centerColor;
                    for (int i = 0; i < n; i++) {
                        double[] a = points.get(i);
                        double[] b = points.get((i + 1) % n);
                        // det is zero when the centre lies on the line through a and b; such a
                        // flat triangle has no area and is skipped.
                        double det = (a[1] - b[1]) * (center[0] - b[0]) + (b[0] - a[0]) * (center[1] - b[1]);
                        if (det == 0)
                            continue;
                        // wc is the centre's barycentric weight and wa is a's. At the centre, wc =
                        // 1 gives the centre colour; at point a, wa = 1 gives a's colour.
                        double wc = ((a[1] - b[1]) * (px - b[0]) + (b[0] - a[0]) * (py - b[1])) / det;
                        double wa = ((b[1] - center[1]) * (px - b[0]) + (center[0] - b[0]) * (py - b[1])) / det;
                        double wb = 1 - wc - wa;
                        // The small negative margin accepts pixels on a shared edge despite
                        // rounding. The first triangle that holds the pixel wins, and a pixel in
                        // none keeps the centre colour.
                        if (wc >= -1e-9 && wa >= -1e-9 && wb >= -1e-9) {
                            color = mix(centerColor, wc, pointColors[i], wa, pointColors[(i + 1) % n], wb);
                            break;
                        }
                    }
                    image.setRGB(x, y, color.getRGB());
                }
            }
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return new ImageNode(output.toByteArray(), 0);
    }

    /** The three colours weighted by weights that add up to 1, alpha included. */
    private static Color mix(Color c1, double w1, Color c2, double w2, Color c3, double w3) {
        // Alpha is mixed like the colour channels. For example, opaque red and opaque blue
        // weighted 0.5 and 0.5 give (128, 0, 128) at alpha 255.
        int r = clampChannel(c1.getRed() * w1 + c2.getRed() * w2 + c3.getRed() * w3);
        int g = clampChannel(c1.getGreen() * w1 + c2.getGreen() * w2 + c3.getGreen() * w3);
        int b = clampChannel(c1.getBlue() * w1 + c2.getBlue() * w2 + c3.getBlue() * w3);
        int a = clampChannel(c1.getAlpha() * w1 + c2.getAlpha() * w2 + c3.getAlpha() * w3);
        return new Color(r, g, b, a);
    }

    private static int clampChannel(double value) {
        // Rounds to the nearest int and clamps into 0 to 255, so a slightly negative sum from the
        // edge margin gives 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
