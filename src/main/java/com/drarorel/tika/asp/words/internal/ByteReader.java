/*
 * The image bytes are copied once and read through a single cursor, position, which every read
 * helper advances. The constructor checks the signature and reads the header; readCanvas then
 * resets the cursor and the drawing state and walks the actions. Each action's length gives an end
 * offset, and the cursor jumps there after playAction however much it read. Coordinates go through
 * mapX and mapY using the current map mode, and push and pop save and restore the whole drawing
 * state. Reads past the data return 0 and leave the cursor at the end instead of throwing.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Reads a StarView metafile (SVM, the "VCLMTF" pictures of OpenDocument files), which a Word
 * document cannot hold, so that it can be rendered to a format it can. Other pictures need no
 * rendering and are kept as they are.
 * <p>
 * The file: the signature, a header (a version and size, the compression, the map mode, the
 * preferred size and the action count), then the actions, each its type and a version and size
 * (RecordHeader). readCanvas plays the actions that draw (lines, rectangles, ellipses, polylines,
 * polygons, transparent polygons and text) with the line, fill and text colours, the font and the
 * map mode that the other actions set, in points; the actions it does not draw (bitmaps,
 * gradients, clipping and the like) are skipped by their size and reported once.
 */
public final class ByteReader
{
    public ByteReader(ByteBuffer2 image, ShapeSink warnings, FontFactory fonts) throws Exception
    {
        // toByteArray copies from the stream's origin, so the stream's position has no effect on
        // what is read.
        this.data = image.toByteArray();
        this.warnings = warnings;
        this.fonts = fonts;
        // More bytes than the signature are required, so a file made of the signature alone is not
        // a metafile and no header is read.
        this.isMetafile = data.length > SIGNATURE.length && startsWith(data, SIGNATURE);
        if (isMetafile)
            readHeader();
    }

    /** Whether the picture is a StarView metafile, which has to be rendered. */
    public final boolean needsRendering()
    {
        return isMetafile;
    }

    /** The preferred width of the picture, in points. */
    public final float getWidth()
    {
        return width;
    }

    /** The preferred height of the picture, in points. */
    public final float getHeight()
    {
        return height;
    }

    /**
     * Plays the actions into a drawing in points, its origin at the picture's top left corner.
     */
    public final DrawCanvas readCanvas() throws Exception
    {
        DrawCanvas canvas = new DrawCanvas();
        // Cursor, map mode, colours and font are reset on each call, so a second call plays the
        // actions again from the first.
        position = actionsStart;
        mapMode = headerMapMode;
        // Defaults before any colour action: black lines and text on a white fill.
        lineColor = Color2.fromArgb(255, 0, 0, 0);
        fillColor = Color2.fromArgb(255, 255, 255, 255);
        textColor = Color2.fromArgb(255, 0, 0, 0);
        fontName = "Times New Roman";
        fontHeight = 0;
        fontStyle = 0;

        // Both limits apply, so an action count larger than the data holds cannot run the loop
        // past the end.
        for (int i = 0; i < actionCount && position + 8 <= data.length; i++)
        {
            // Masked so that the type is read as an unsigned value from 0 to 65535.
            int type = readShort() & 0xFFFF;
            RecordHeader header = new RecordHeader();
            header.readFrom(this);
            int start = position;
            int end = start + header.getLength();
            // A negative or overrunning length ends the whole walk rather than skipping one
            // action, because the start of the next action cannot be found.
            if (header.getLength() < 0 || end > data.length)
                break;
            // The header's tag is passed as the action version; the text actions use it to decide
            // whether a Unicode string follows.
            playAction(canvas, type, header.getTag(), end);
            // Jumping to the end keeps the walk aligned with the next action even when playAction
            // read less than the action holds or read nothing at all.
            position = end;
        }
        return canvas;
    }

    private void playAction(DrawCanvas canvas, int type, int version, int end) throws Exception
    {
        switch (type)
        {
            case 102: // line
            {
                long from = readPoint();
                long to = readPoint();
                emit(canvas, Path.createLine(from, to), false, true, 255);
                break;
            }
            case 103: // rectangle
                emit(canvas, Path.createFromRectangle(readRectangle()), true, true, 255);
                break;
            case 104: // rounded rectangle, drawn square
                emit(canvas, Path.createFromRectangle(readRectangle()), true, true, 255);
                break;
            case 105: // ellipse
                emit(canvas, ellipse(readRectangle()), true, true, 255);
                break;
            case 109: // polyline
                emit(canvas, Path.createFromLongs(readPolygon(), false, false), false, true, 255);
                break;
            case 110: // polygon
                emit(canvas, Path.createFromLongs(readPolygon(), false, true), true, true, 255);
                break;
            case 111: // poly-polygon
                emit(canvas, readPolyPolygon(), true, true, 255);
                break;
            // Example: transparency 25 gives alpha 255 − 25·255/100 = 255 − 63 = 192; values above
            // 100 count as 100, which gives alpha 0. The shape is filled only, never outlined.
            case 142: // transparent poly-polygon: the transparency in percent
            {
                Path path = readPolyPolygon();
                int transparency = readShort() & 0xFFFF;
                emit(canvas, path, true, false, 255 - Math.min(transparency, 100) * 255 / 100);
                break;
            }
            case 112: // text: position, byte string, index and length, then the Unicode string
            {
                long point = readPoint();
                String text = readByteString();
                int index = readShort() & 0xFFFF;
                int length = readShort() & 0xFFFF;
                // index and length pick a range from the chosen string, and substring clamps them
                // to the string.
                drawText(canvas, point, substring(unicodeOr(text, version, end), index, length));
                break;
            }
            case 113: // text with character positions
            {
                long point = readPoint();
                String text = readByteString();
                int index = readShort() & 0xFFFF;
                int length = readShort() & 0xFFFF;
                int positions = readInt();
                // The character positions are skipped at 4 bytes each and not used; a negative
                // count skips nothing.
                position += 4 * Math.max(positions, 0);
                drawText(canvas, point, substring(unicodeOr(text, version, end), index, length));
                break;
            }
            case 114: // stretched text
            {
                long point = readPoint();
                String text = readByteString();
                // The int before the index is read and not used.
                readInt();
                int index = readShort() & 0xFFFF;
                int length = readShort() & 0xFFFF;
                drawText(canvas, point, substring(unicodeOr(text, version, end), index, length));
                break;
            }
            case 115: // text in a rectangle, at its top left corner
            {
                RectF rect = readRectangle();
                String text = readByteString();
                readShort();
                String shown = unicodeOr(text, version, end);
                // The rectangle's top is moved down by the font size because drawText takes a
                // baseline point.
                drawText(canvas, FixedPoint.pack(rect.getX(), rect.getY() + fontSizePoints()), shown);
                break;
            }
            case 132: // line colour and whether it is set
                lineColor = readColorSet();
                break;
            case 133: // fill colour and whether it is set
                fillColor = readColorSet();
                break;
            case 134: // text colour
                textColor = readColor();
                break;
            case 137: // map mode
                mapMode = readMapMode();
                break;
            case 138: // font
                readFont();
                break;
            case 139: // push
                // The entry holds the current mapMode array itself; sharing it works because
                // readMapMode always returns a new array and nothing writes into the current one.
                states.push(new Object[] { lineColor, fillColor, textColor, mapMode, fontName, fontHeight, fontStyle });
                break;
            case 140: // pop
                // A pop on an empty stack changes nothing.
                if (!states.isEmpty())
                {
                    Object[] state = states.pop();
                    lineColor = (Color2) state[0];
                    fillColor = (Color2) state[1];
                    textColor = (Color2) state[2];
                    mapMode = (double[]) state[3];
                    fontName = (String) state[4];
                    fontHeight = (Integer) state[5];
                    fontStyle = (Integer) state[6];
                }
                break;
            case 0: // nothing
            case 135: // text fill colour
            case 136: // text alignment
            case 141: // raster operation
            case 144: // reference point
            case 145: // text line colour
            case 149: // layout mode
            case 150: // text language
            case 151: // overline colour
            case 512: // comment
                break;
            default:
                // The flag is never reset, so the warning is given once per reader, across all
                // calls and all unknown types.
                if (!reported)
                {
                    reported = true;
                    if (warnings != null)
                        warnings.drawText(1, 19, "Some drawing actions of a StarView metafile are not supported and were skipped.");
                }
                break;
        }
    }

    /** Adds the path, filled and outlined with the current colours as asked; alpha applies to the fill. */
    private void emit(DrawCanvas canvas, Path path, boolean fill, boolean stroke, int alpha)
    {
        ShapeNode node = new ShapeNode(path);
        // A null colour, read with its set flag off, turns that part off; an action that ends up
        // neither filled nor outlined adds nothing.
        boolean filled = fill && fillColor != null;
        boolean stroked = stroke && lineColor != null;
        if (!filled && !stroked)
            return;
        // Only the fill takes the alpha argument, and it replaces the fill colour's own alpha.
        if (filled)
            node.setFill(new ValueNode3(Color2.fromArgb(alpha, fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue())));
        // Outlines are always 1 point wide and keep the line colour's own alpha.
        if (stroked)
            node.setStroke(new StrokeStyle(lineColor, 1f));
        canvas.append(node);
    }

    /** Text at its baseline point, in the current font and text colour. */
    private void drawText(DrawCanvas canvas, long point, String text)
    {
        if (fonts == null || text == null || text.isEmpty())
            return;
        // A zero font height, the default before any font action, falls back to 12 points.
        float size = fontSizePoints();
        if (size <= 0)
            size = 12f;
        ScaledFont font = fonts.createGlyphs(fontName, size, fontStyle);
        if (font == null)
            return;
        canvas.append(new Annotation(font, textColor, Color2.EMPTY, point, text, 0f));
    }

    private float fontSizePoints()
    {
        // Example: height 423 in 1/100 mm with x scale 1 gives 423·72/2540 ≈ 12 points; abs makes
        // a negative height give the same size.
        return (float) (Math.abs(fontHeight) * mapMode[0] * mapMode[3]);
    }

    private static String substring(String text, int index, int length)
    {
        // An index at or past the end gives an empty string, and a length that runs too far is cut
        // at the end of the text.
        if (index >= text.length())
            return "";
        return text.substring(index, Math.min(text.length(), index + length));
    }

    /** The Unicode copy of a string that actions of version 2 and later add; else the byte string. */
    private String unicodeOr(String text, int version, int end) throws Exception
    {
        // Version 1 actions, and actions with no room left for a count, keep the byte string.
        if (version < 2 || position + 2 > end)
            return text;
        int length = readShort() & 0xFFFF;
        // A count that would run past the action's end falls back to the byte string; the cursor
        // has already moved past the count itself.
        if (position + 2 * length > end)
            return text;
        String unicode = new String(data, position, 2 * length, StandardCharsets.UTF_16LE);
        position += 2 * length;
        return unicode;
    }

    /** A string of a 16-bit byte count and single-byte characters. */
    private String readByteString()
    {
        int length = readShort() & 0xFFFF;
        // Clamped to what remains, so a truncated string reads short instead of throwing.
        int count = Math.max(0, Math.min(length, data.length - position));
        String text = new String(data, position, count, BYTE_CHARSET);
        position += count;
        return text;
    }

    /**
     * The font: its version and size, the family and style names, the size, the character set,
     * family and pitch, the weight, underline, strikeout and italic.
     */
    private void readFont() throws Exception
    {
        RecordHeader header = new RecordHeader();
        header.readFrom(this);
        int end = position + header.getLength();
        fontName = readByteString();
        // The style name and the int before the height are read and not used.
        readByteString();
        readInt();
        fontHeight = readInt();
        readShort(); // character set
        readShort(); // family
        readShort(); // pitch
        int weight = readShort() & 0xFFFF;
        readShort(); // underline
        readShort(); // strikeout
        int italic = readShort() & 0xFFFF;
        // Weights from 7 (semi-bold) up are bold; any italic or oblique style is italic.
        fontStyle = (weight >= 7 ? 1 : 0) | (italic != 0 ? 2 : 0);
        // Skips any bytes the font record holds beyond the fields read, but never moves the cursor
        // back or past the data.
        position = Math.max(position, Math.min(end, data.length));
    }

    /** A colour: 0xTTRRGGBB, with the transparency in the top byte. */
    private Color2 readColor()
    {
        int value = readInt();
        // Example: 0x40FF0000 has transparency 64, which gives alpha 191 with red 255.
        return Color2.fromArgb(255 - ((value >>> 24) & 0xFF), (value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
    }

    /** A colour and whether it is set; null when it is not (nothing is drawn with it). */
    private Color2 readColorSet()
    {
        Color2 color = readColor();
        // The set flag is the single byte after the colour.
        boolean set = data[position++] != 0;
        return set ? color : null;
    }

    /**
     * The map mode as the scale from logical units to points and the origin: {unit in points,
     * origin x, origin y, scale x, scale y}.
     */
    private double[] readMapMode() throws Exception
    {
        RecordHeader header = new RecordHeader();
        header.readFrom(this);
        int end = position + header.getLength();
        int unit = readShort() & 0xFFFF;
        int originX = readInt();
        int originY = readInt();
        double scaleX = fraction(readInt(), readInt());
        double scaleY = fraction(readInt(), readInt());
        // Skips to the end of the map mode record, never back and never past the data.
        position = Math.max(position, Math.min(end, data.length));
        // The unit is converted to points once here, so mapX and mapY multiply by element 0
        // directly.
        return new double[] { unitInPoints(unit), originX, originY, scaleX, scaleY };
    }

    private static double fraction(int numerator, int denominator)
    {
        // A zero denominator counts as a scale of 1 instead of dividing by zero.
        return denominator == 0 ? 1.0 : (double) numerator / denominator;
    }

    /** The size of a map unit in points; the relative and font units are taken as pixels. */
    private static double unitInPoints(int unit)
    {
        switch (unit)
        {
            case 0: return 72.0 / 2540.0; // 1/100 mm
            case 1: return 72.0 / 254.0; // 1/10 mm
            case 2: return 72.0 / 25.4; // mm
            case 3: return 72.0 / 2.54; // cm
            case 4: return 72.0 / 1000.0; // 1/1000 inch
            case 5: return 72.0 / 100.0; // 1/100 inch
            case 6: return 72.0 / 10.0; // 1/10 inch
            case 7: return 72.0; // inch
            case 8: return 1.0; // point
            case 9: return 1.0 / 20.0; // twip
            default: return 0.75; // pixel at 96 dpi
        }
    }

    private long readPoint()
    {
        int x = readInt();
        int y = readInt();
        return FixedPoint.pack(mapX(x), mapY(y));
    }

    private float mapX(double x)
    {
        // The origin is added before scaling. Example: unit mm, origin x 10, scale 1 and x 5 give
        // (5+10)·72/25.4 ≈ 42.5 points.
        return (float) ((x + mapMode[1]) * mapMode[3] * mapMode[0]);
    }

    private float mapY(double y)
    {
        return (float) ((y + mapMode[2]) * mapMode[4] * mapMode[0]);
    }

    /** A rectangle: left, top, right and bottom. */
    private RectF readRectangle()
    {
        float left = mapX(readInt());
        float top = mapY(readInt());
        float right = mapX(readInt());
        float bottom = mapY(readInt());
        // min and abs turn rectangles given right to left or bottom to top into a positive width
        // and height.
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left), Math.abs(bottom - top));
    }

    /** A polygon: a 16-bit point count and the points. */
    private long[] readPolygon()
    {
        int count = readShort() & 0xFFFF;
        // Caps the count at the whole 8-byte points left in the data, so a bad count cannot
        // allocate a huge array.
        count = Math.max(0, Math.min(count, (data.length - position) / 8));
        long[] points = new long[count];
        for (int i = 0; i < count; i++)
            points[i] = readPoint();
        return points;
    }

    private Path readPolyPolygon()
    {
        int count = readShort() & 0xFFFF;
        Path path = new Path();
        // Each polygon becomes its own closed subpath of a single path, so separate parts and
        // holes stay in one shape.
        for (int i = 0; i < count && position + 2 <= data.length; i++)
            path.getSubpaths().addAll(Path.createFromLongs(readPolygon(), false, true).getSubpaths());
        return path;
    }

    private static Path ellipse(RectF r)
    {
        // k ≈ 4(√2−1)/3, the usual ratio for drawing a quarter ellipse as one cubic curve; the
        // thirteen points are a start plus three per quarter, going round through +x, +y, −x and
        // −y from the centre.
        final float k = 0.5522848f;
        float cx = r.getX() + r.getWidth() / 2, cy = r.getY() + r.getHeight() / 2;
        float rx = r.getWidth() / 2, ry = r.getHeight() / 2;
        long[] points = {
            FixedPoint.pack(cx + rx, cy),
            FixedPoint.pack(cx + rx, cy + ry * k), FixedPoint.pack(cx + rx * k, cy + ry), FixedPoint.pack(cx, cy + ry),
            FixedPoint.pack(cx - rx * k, cy + ry), FixedPoint.pack(cx - rx, cy + ry * k), FixedPoint.pack(cx - rx, cy),
            FixedPoint.pack(cx - rx, cy - ry * k), FixedPoint.pack(cx - rx * k, cy - ry), FixedPoint.pack(cx, cy - ry),
            FixedPoint.pack(cx + rx * k, cy - ry), FixedPoint.pack(cx + rx, cy - ry * k), FixedPoint.pack(cx + rx, cy) };
        Subpath subpath = new Subpath();
        subpath.addOpenPoints(points);
        subpath.setClosed(true);
        Path path = new Path();
        path.getSubpaths().add(subpath);
        return path;
    }

    /**
     * The header after the signature: its version and size, the compression, the map mode, the
     * preferred size and the action count; the actions start where the header's size ends.
     */
    private void readHeader() throws Exception
    {
        position = SIGNATURE.length;
        RecordHeader header = new RecordHeader();
        header.readFrom(this);
        int end = position + header.getLength();
        readInt(); // compression
        mapMode = new double[] { 0.75, 0, 0, 1, 1 };
        headerMapMode = readMapMode();
        int prefWidth = readInt();
        int prefHeight = readInt();
        actionCount = readInt();
        // The actions start where the header's length ends, capped at the data length, however
        // many bytes the fields above used.
        actionsStart = Math.min(end, data.length);
        // Example: a preferred width of 21000 in 1/100 mm with scale 1 gives 21000·72/2540 ≈ 595
        // points; the origin is not applied to the size.
        width = (float) (prefWidth * headerMapMode[0] * headerMapMode[3]);
        height = (float) (prefHeight * headerMapMode[0] * headerMapMode[4]);
        mapMode = headerMapMode;
    }

    /** A little-endian 16-bit value. */
    final short readShort()
    {
        // Reading past the end returns 0 and moves the cursor to the end, so later reads also
        // return 0 and the loop in readCanvas stops.
        if (position + 2 > data.length)
        {
            position = data.length;
            return 0;
        }
        short value = (short) ((data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8);
        position += 2;
        return value;
    }

    /** A little-endian 32-bit value. */
    final int readInt()
    {
        if (position + 4 > data.length)
        {
            position = data.length;
            return 0;
        }
        int value = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | (data[position + 3] & 0xFF) << 24;
        position += 4;
        return value;
    }

    private static boolean startsWith(byte[] bytes, byte[] prefix)
    {
        // The constructor checks the length before calling, so bytes is longer than prefix.
        for (int i = 0; i < prefix.length; i++)
        {
            if (bytes[i] != prefix[i])
                return false;
        }
        return true;
    }

    /** "VCLMTF". */
    private static final byte[] SIGNATURE = { 0x56, 0x43, 0x4C, 0x4D, 0x54, 0x46 };

    /**
     * Byte strings are decoded as windows-1252 whatever character set the font names.
     */
    private static final Charset BYTE_CHARSET = Charset.forName("windows-1252");

    private final byte[] data;
    private final ShapeSink warnings;
    private final FontFactory fonts;
    private final boolean isMetafile;
    /**
     * The single cursor that every read helper advances.
     */
    private int position;
    private int actionsStart;
    private int actionCount;
    private float width;
    private float height;
    private double[] headerMapMode;
    private double[] mapMode;
    private Color2 lineColor;
    private Color2 fillColor;
    private Color2 textColor;
    private String fontName;
    private int fontHeight;
    private int fontStyle;
    private boolean reported;
    /**
     * Saved drawing states for push and pop, with the most recent on top.
     */
    private final ArrayDeque<Object[]> states = new ArrayDeque<Object[]>();
}
