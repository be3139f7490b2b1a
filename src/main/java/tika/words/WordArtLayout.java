/*
 * Lays WordArt text out along a shape's text path and returns a canvas of glyph shapes. create
 * handles blank text and then runs layout on a fresh instance. loadSettings reads the font,
 * stroke, fill and path settings, each text line is laid out into a glyph array, and the line
 * bounds are measured. buildLines then maps each line onto its path segments before the rows
 * become a canvas. These steps share instance fields and must run in this order, because later
 * steps read arrays and counters that earlier ones fill.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FillStyle;
import tika.words.internal.GeometryPath;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import tika.words.internal.StrokeStyle;

/**
 * WordArt text-on-path helper.
 */
final class WordArtLayout
{
    /**
     * Text that is empty after trimming gives an empty canvas and no layout is built; every other
     * call uses a new instance, so the line counter starts at zero.
     */
    static Canvas2 create(ShapeContext2 context) throws Exception
    {
        if (MessageFormatter.isNullOrEmpty(MessageFormatter.trim(context.getShape().getTextPath().getText())))
            return new Canvas2();

        WordArtLayout renderer = new WordArtLayout();
        return renderer.layout(context);
    }


    private Canvas2 layout(ShapeContext2 context) throws Exception
    {
        Shape shape = context.getShape();

        // When the Y value of the packed bounds size is not positive, layout returns null rather
        // than an empty canvas.
        if (PackedFloatPair.unpackY(shape.getBoundsInPointsRect().getSizePacked()) <= 0)
        {
            return null;
        }

        loadSettings(context);

        m_textLayout = new TextLineLayout(m_pathAlignment, m_textPath.getText(), m_fontInfo, m_shapeHeight, m_textFormat, m_textPath.getRotateLetters());
        m_glyphLines = new ArrayList<>();

        // Must run before computeBounds, which writes into the width array allocated here.
        computeCharAdvances();

        m_bounds = computeBounds(m_glyphLines);

        // When fitting does not apply, a warning is issued and the lines are still built through
        // the fallback path.
        if (!fitToShape())
            renderUnsupported(m_glyphLines);

        return NodeUtils.createCanvas(m_glyphRows, m_outlineInfo, m_fillInfo);
    }


    private void loadSettings(ShapeContext2 context) throws Exception
    {
        m_textPath = context.getShape().getTextPath();
        m_fontInfo = context.getMetrics();

        m_outlineInfo = context.getStrokeStyle();
        m_fillInfo = context.getFillStyle();

        Shape shape = context.getShape();
        m_shapeHeight = shape.getBoundsInPointsRect().getSizePacked();
        m_warningCallback = context.getWarningCallback();
        m_pathAlignment = m_textPath.getTextPathAlignment();
        m_needsTransform = hasTransform(context);

        String fontName = m_textPath.getFontFamily();
        context.getShape().getVerticalAlignment();
        context.getShape().getHorizontalAlignment();
        context.getShape().getRotation();

        String text = m_textPath.getText();
        // When the first character is one that CollectionUtil.isFallbackChar accepts, the font
        // changes from Arial Black to Arial.
        if ("Arial Black".equals(fontName) && StringUtil.hasText(text) && CollectionUtil.isFallbackChar(text.charAt(0)))
        {
            fontName = "Arial";
        }

        m_textFormat = context.getShape().getDocument().getDocumentProperties().createFont(fontName, (float) m_textPath.getSize(),
                styleFlags(m_textPath), styleFlags(m_textPath), false, false, false);

        m_glyphRenderer = new GlyphLayouter(m_textFormat, m_outlineInfo, m_fillInfo, context.getShape().getDocument().getDocumentProperties(), new WarningCallbackAdapter(context.getWarningCallback()));
    }


    /**
     * Reports no transform only when extrusion is off and the geometry has exactly four packed
     * points that meet the three coordinate equalities below. Every other case counts as
     * transformed.
     */
    private static boolean hasTransform(ShapeContext2 context)
    {
        long[] pathBounds = context.getGeometry().getPackedPoints();

        if (!context.getShape().getExtrusionEnabled())
        {
            if (pathBounds.length == 4 && Float.intBitsToFloat((int) pathBounds[0]) == PackedPoint.unpackY(pathBounds[0]) && Float.intBitsToFloat((int) pathBounds[3]) == PackedPoint.unpackY(pathBounds[3]) && Float.intBitsToFloat((int) pathBounds[1]) == PackedPoint.unpackY(pathBounds[2]))
            {
                return false;
            }
        }

        return true;
    }


    private void computeCharAdvances() throws Exception
    {
        int lineCount = m_textLayout.getLineCount();
        m_charAdvances = new float[lineCount];

        for (int i = 0; i < lineCount; ++i)
        {
            layoutLine(i, m_textLayout.getValueAt(i).getOffsets());
        }
    }


    /**
     * Appends each line's glyph array to m_glyphLines, so list index matches line index; the
     * widest line width is passed along with the line's own width.
     */
    private void layoutLine(int index, long offsets) throws Exception
    {
        String line = m_textLayout.getLine(index);

        ShapeElement[] glyphs = m_glyphRenderer.layoutTextSpaced(line, offsets, (float) m_textPath.getSpacing(), m_textPath.getTextPathAlignment(), m_textLayout.getValueAt(index).getWidth(), m_textLayout.getMaxValue(), m_needsTransform, m_needsTransform, m_textPath.getRotateLetters());

        CollectionUtil.addItem(m_glyphLines, (Object) glyphs);
    }


    /**
     * Rejects single-line layouts and paths without fit-to-shape. Otherwise the path's trim flag
     * chooses the bounds and its segment count chooses how many path segments each line follows.
     */
    private boolean fitToShape() throws Exception
    {
        if (m_textLayout.isSingle() || !m_textPath.getFitShape())
            return false;

        buildLines(m_glyphLines, m_textPath.getTrim(), m_textLayout.getSegmentCount());

        return true;
    }


    /**
     * Unions the per-line bounds and stores each line's width for resolveBounds; the first line
     * replaces the EMPTY start instead of being unioned with it.
     */
    private Rect computeBounds(ArrayList<ShapeElement[]> lines) throws Exception
    {
        Rect result = Rect.EMPTY;

        for (int i = 0; i < lines.size(); ++i)
        {
            ShapeElement[] glyphs = lines.get(i);

            Rect bounds = ShapeBoundsCollector.collectBounds(glyphs);

            String original = m_textLayout.getLine(i);
            // Leading and trailing spaces are added as strips of the space width on either side:
            // with a 5-point space, "  AB" grows 10 points to the left.
            if (original.length() - MessageFormatter.trim(original).length() != 0)
            {
                float spaceWidth = m_textFormat.charWidthPoints(' ');
                if (original.startsWith(" "))
                {
                    int leading = original.length() - MessageFormatter.trimStart(original).length();
                    bounds = Rect.union(bounds, new Rect(bounds.getX() - spaceWidth * leading, bounds.getY(), spaceWidth * leading, bounds.getHeight()));
                }

                if (original.endsWith(" "))
                {
                    int trailing = original.length() - MessageFormatter.trimEnd(original).length();
                    bounds = Rect.union(bounds, new Rect(bounds.getX() + bounds.getWidth(), bounds.getY(), spaceWidth * trailing, bounds.getHeight()));
                }
            }

            m_charAdvances[i] = bounds.getWidth();
            result = Rect.areEqual(result, Rect.EMPTY) ? bounds : Rect.union(result, bounds);
        }

        return result;
    }


    /**
     * The warning is sent only when a callback exists. Mode 2 is even, so each line gets both a
     * start and an end segment.
     */
    private void renderUnsupported(ArrayList<ShapeElement[]> lines) throws Exception
    {
        if (m_warningCallback != null)
        {
            m_warningCallback.warning(new WarningInfo(256, 4, "WordArt unsupported rendering mode."));
        }

        buildLines(lines, /* keepOriginal */ true, /* textPathMode */ 2);
    }


    private void buildLines(ArrayList<ShapeElement[]> glyphLines, boolean keepOriginal, int textPathMode) throws Exception
    {
        if (glyphLines.size() == 0)
            return;

        m_glyphRows = new ArrayList<>();

        // Even modes use a line's start and end segments, and odd modes use only the start
        // segment.
        GeometryPath[] segments = textPathMode % 2 == 0 ? new GeometryPath[2] : new GeometryPath[1];

        for (int i = 0; i < glyphLines.size(); ++i)
        {
            ShapeElement[] shapes = glyphLines.get(i);

            segments[0] = m_textLayout.getStartSegment(i);

            if (segments.length == 2)
                segments[1] = m_textLayout.getEndSegment(i);

            Rect bounds = resolveBounds(keepOriginal);

            ShapeElement[] converted = InlineShapeVisitor.applyToShapes(shapes, bounds, segments, /* keepOriginal */ true);

            CollectionUtil.addItem(m_glyphRows, (Object) converted);

            // resolveBounds reads m_charAdvances at this counter, so the counter must advance once
            // per line, after that line is built.
            m_lineIndex++;
        }
    }


    /**
     * keepOriginal uses the measured bounds as they are. Otherwise the layout extent is placed at
     * x = 0, and when the extent is narrower it takes the measured width and x instead.
     */
    private Rect resolveBounds(boolean keepOriginal)
    {
        Rect bounds;

        if (keepOriginal)
        {
            bounds = m_bounds;
        }
        else
        {
            long extent = m_textLayout.getExtent();
            float width = Float.intBitsToFloat((int) extent);
            float height = PackedFloatPair.unpackY(extent);
            float x = 0;

            if (Float.intBitsToFloat((int) extent) < m_bounds.getWidth())
            {
                width = m_bounds.getWidth();
                x = m_bounds.getX();
            }

            bounds = new Rect(x, 0, width, height);
        }

        // Alignment 0 narrows the box to the current line's own measured width.
        if (m_textPath.getTextPathAlignment() == 0)
        {
            bounds = new Rect(bounds.getX(), bounds.getY(), m_charAdvances[m_lineIndex], bounds.getHeight());
        }

        return bounds;
    }


    /**
     * Bold adds 1, italic 2 and underline 4, so bold underlined text gives 5.
     */
    private static int styleFlags(TextPath textPath)
    {
        int styles = 0;

        if (textPath.getBold())
            styles |= 1;

        if (textPath.getItalic())
            styles |= 2;

        if (textPath.getUnderline())
            styles |= 4;

        return styles;
    }


    private IWarningCallback m_warningCallback;
    private ArrayList<ShapeElement[]> m_glyphLines;
    private ArrayList<ShapeElement[]> m_glyphRows;
    private TextPath m_textPath;
    private Canvas2 m_fontInfo;
    private StrokeStyle m_outlineInfo;
    private FillStyle m_fillInfo;
    /**
     * Holds the packed size of the shape bounds in points, read in loadSettings.
     */
    private long m_shapeHeight = 0;
    private TextLineLayout m_textLayout;
    private Rect m_bounds = Rect.EMPTY;
    private boolean m_needsTransform;
    private GlyphLayouter m_glyphRenderer;
    /**
     * One measured width per line, indexed like m_glyphLines.
     */
    private float[] m_charAdvances;
    private int m_pathAlignment;
    private int m_lineIndex;
    private SizedFont m_textFormat;
}
