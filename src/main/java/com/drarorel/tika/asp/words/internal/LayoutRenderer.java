/*
 * Renders a drawing tree by visiting it. The entry points prepare a Graphics2D with an offset, a
 * scale and hints, and the visit methods draw shapes, text runs and pictures into it. A stack of
 * saved transform and clip states keeps each node's transform and clip local: entering a canvas or
 * node pushes one and leaving pops it. A count of hidden ancestors suppresses drawing under hidden
 * canvases. begin and end reset the graphics, stack and count, so one renderer draws one tree at a
 * time.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a drawing tree (a page, a canvas, a picture) into a Java2D graphics. Canvases, shapes and
 * text runs take their transform and clip on top of the graphics' own; hidden canvases and hidden
 * text are not drawn. Metafile pictures are played back into drawings through a WmfRenderer and
 * drawn as such; other pictures are decoded and drawn into their rectangle, with their effects
 * applied unless effects are ignored. Warnings (a picture that cannot be decoded, a font that
 * cannot be loaded) go to the warning sink, when there is one.
 */
public final class LayoutRenderer extends ImageUtil implements LayoutProvider
{
    /**
     * A renderer with the fonts to use, reporting no warnings.
     */
    public LayoutRenderer(FontFactory fonts)
    {
        this(null, fonts);
    }

    /**
     * A renderer with the fonts to use and the sink warnings go to.
     */
    public LayoutRenderer(ShapeSink warnings, FontFactory fonts)
    {
        this(warnings, new RenderOptions(fonts), null);
    }

    /**
     * @param warnings the sink warnings go to, or null for none
     * @param options  the settings metafile pictures are played back with
     * @param hints    the rendering hints set on the graphics before drawing, or null to keep the
     *                 graphics' own
     */
    public LayoutRenderer(ShapeSink warnings, RenderOptions options, RenderingHints hints)
    {
        this.warnings = warnings;
        // A null options object is replaced by one with no fonts, so the metafile player is never
        // built from null options.
        this.options = options != null ? options : new RenderOptions(null);
        this.hints = hints;
    }

    /**
     * The sink warnings go to (the metafile player reports there too).
     */
    @Override
    public ShapeSink getLayout()
    {
        return warnings;
    }

    /**
     * Whether picture effects are left out, so that content is drawn as it is without effects of
     * its own.
     */
    public boolean getIgnoreEffects()
    {
        return ignoreEffects;
    }

    public void setIgnoreEffects(boolean value)
    {
        ignoreEffects = value;
    }

    /**
     * Draws the tree with its top-left corner at (x, y) of the graphics, in points multiplied by
     * the scale. Returns the size the tree took on the graphics (its size times the scale), packed
     * as a float pair.
     */
    public long renderAtScale(CompositeNode2 root, long size, Graphics2D graphics, float x, float y, float scale)
            throws Exception
    {
        draw(root, graphics, x, y, scale, scale);
        // Example: a 200 x 100 size at scale 1.5 returns 300 x 150; draw restores the graphics
        // after the tree is drawn.
        return FloatUtil.packFloats(PackedPoint.getX(size) * scale, PackedPoint.getY(size) * scale);
    }

    /**
     * As renderAtScale.
     */
    public long render(CompositeNode2 root, long size, Graphics2D graphics, float x, float y, float scale)
            throws Exception
    {
        return renderAtScale(root, size, graphics, x, y, scale);
    }

    /**
     * Draws the tree with its top-left corner at (x, y) of the graphics, scaled to fit a box of the
     * given width and height with its proportions kept. Returns the scale used.
     */
    public float renderToSize(CompositeNode2 root, long size, Graphics2D graphics, float x, float y, float width,
            float height) throws Exception
    {
        // Example: a 200 x 100 size in a 100 x 100 box gives min(0.5, 1.0) = 0.5, so the tree is
        // drawn at 100 x 50 and fits both ways.
        float scale = fitScale(size, width, height);
        draw(root, graphics, x, y, scale, scale);
        return scale;
    }

    /**
     * As renderToSize.
     */
    public float render(CompositeNode2 root, long size, Graphics2D graphics, float x, float y, float width,
            float height) throws Exception
    {
        return renderToSize(root, size, graphics, x, y, width, height);
    }

    /**
     * Draws the drawable into the context's graphics as the context has set it up (its scale and
     * hints), under the renderer's hints when it has them.
     */
    public void render(Drawable source, GraphicsContext context) throws Exception
    {
        // Unlike draw, this adds no offset or scale; the drawable takes whatever transform the
        // context's graphics already has.
        Graphics2D graphics = context.getGraphics();
        AffineTransform savedTransform = graphics.getTransform();
        Shape savedClip = graphics.getClip();
        // Cloned so that the hints restored in finally are the ones from before begin added the
        // renderer's own.
        RenderingHints savedHints = (RenderingHints) graphics.getRenderingHints().clone();
        try
        {
            begin(graphics);
            source.accept(this);
        }
        finally
        {
            // end runs first, so the renderer drops its graphics and stack even when a visit
            // throws.
            end();
            graphics.setTransform(savedTransform);
            graphics.setClip(savedClip);
            graphics.setRenderingHints(savedHints);
        }
    }

    /**
     * The largest scale at which the size fits the box; 1 for an empty size.
     */
    private static float fitScale(long size, float width, float height)
    {
        float w = PackedPoint.getX(size);
        float h = PackedPoint.getY(size);
        // A zero or negative width or height would divide by zero or flip the drawing, so such
        // sizes are drawn at scale 1.
        if (w <= 0.0f || h <= 0.0f)
            return 1.0f;
        return Math.min(width / w, height / h);
    }

    private void draw(Drawable root, Graphics2D graphics, float x, float y, float scaleX, float scaleY)
            throws Exception
    {
        AffineTransform savedTransform = graphics.getTransform();
        Shape savedClip = graphics.getClip();
        RenderingHints savedHints = (RenderingHints) graphics.getRenderingHints().clone();
        try
        {
            // Translation comes before scaling, so x and y are in the graphics' units while the
            // tree's points are scaled: a point (10, 10) at scale 2 lands at (x + 20, y + 20).
            graphics.translate(x, y);
            graphics.scale(scaleX, scaleY);
            begin(graphics);
            root.accept(this);
        }
        finally
        {
            end();
            graphics.setTransform(savedTransform);
            graphics.setClip(savedClip);
            graphics.setRenderingHints(savedHints);
        }
    }

    private void begin(Graphics2D graphics)
    {
        this.g = graphics;
        // The renderer's hints are added on top of the graphics' own and override only the keys
        // they set.
        if (hints != null)
            graphics.addRenderingHints(hints);
        // Clearing here means a draw that stopped part way cannot leave states or hidden depth
        // behind for the next one.
        states.clear();
        hiddenDepth = 0;
    }

    private void end()
    {
        this.g = null;
        states.clear();
        hiddenDepth = 0;
    }

    // ---- Visitor ----

    @Override
    public void visitSection(PageCanvas page) throws Exception
    {
        // A page adds no transform or clip, but it still pushes a state, so leaveSection's pop has
        // an entry to match.
        push(null, null, true);
    }

    @Override
    public void leaveSection(PageCanvas page) throws Exception
    {
        pop();
    }

    @Override
    public void visitParagraph(DrawCanvas canvas) throws Exception
    {
        // A hidden canvas still applies its transform and clip, but it raises hiddenDepth, so
        // nothing inside it is drawn until leaveParagraph pops it.
        push(canvas.getTransform(), canvas.getClip(), canvas.isVisible());
    }

    @Override
    public void leaveParagraph(DrawCanvas canvas) throws Exception
    {
        pop();
    }

    /**
     * A shape: its outline filled and stroked by the path painter, under its transform and clip.
     */
    @Override
    public void visitTable(ShapeNode shape) throws Exception
    {
        // These returns come before push, so no pop is owed; a shape has no leave call.
        if (hiddenDepth > 0 || shape.getGeometry() == null)
            return;
        GeneralPath path = ShapeData.toGeneralPath(shape.getGeometry());
        if (path == null)
            return;

        // The shape's path data serves as its clip and is applied after its transform, so both are
        // in the shape's own coordinates.
        push(shape.getTransform(), shape.getPathData(), true);
        try
        {
            painter.paintPath(g, shape, path, false);
        }
        finally
        {
            pop();
        }
    }

    /**
     * A text run: the glyphs at the run's baseline, filled with the text colour (or the run's
     * fill), outlined with the outline colour; bold and italic the font lacks are emulated by a
     * thicker outline and a slant.
     */
    @Override
    public void visitAnnotation(Annotation run) throws Exception
    {
        if (hiddenDepth > 0 || run.isHidden() || run.isEmpty())
            return;
        String text = run.getText();
        ScaledFont scaledFont = run.getFont();
        if (text == null || text.isEmpty() || scaledFont == null)
            return;

        Paint fill = null;
        // A non-empty text colour wins over the run's fill; with neither a fill nor an outline
        // colour there is nothing to draw.
        if (run.getTextColor() != null && !run.getTextColor().isEmpty())
            fill = run.getTextColor().toColor();
        else if (run.getFill() != null)
            fill = StreamUtil.createPaint(run.getFill());
        Color2 outline = run.getStrokeColor();
        boolean hasOutline = outline != null && !outline.isEmpty();
        if (fill == null && !hasOutline)
            return;

        push(run.getTransform(), run.getPathData(), true);
        try
        {
            // Applied after push, so pop removes the slant together with the run's transform.
            if (scaledFont.needsSyntheticItalic())
                g.transform(toAffineTransform(run.getItalicTransform()));

            Font font = getAwtFont(scaledFont);
            FontRenderContext frc = g.getFontRenderContext();
            GlyphVector glyphs = font.createGlyphVector(frc, text);
            float spacing = run.getCharSpacing();
            if (spacing != 0.0f)
            {
                // Spacing accumulates: glyph i moves by spacing times i. With spacing 2 the second
                // glyph moves 2 and the third 4, and the first never moves.
                for (int i = 1; i < glyphs.getNumGlyphs(); i++)
                {
                    Point2D p = glyphs.getGlyphPosition(i);
                    glyphs.setGlyphPosition(i, new Point2D.Double(p.getX() + spacing * i, p.getY()));
                }
            }
            Shape outlineShape = glyphs.getOutline(run.getX(), run.getY());

            if (fill != null)
            {
                g.setPaint(fill);
                g.fill(outlineShape);
                // Bold that the font lacks is imitated by stroking the filled outline in the same
                // paint with the run's line width, which thickens each glyph.
                if (scaledFont.needsSyntheticBold())
                {
                    g.setStroke(new BasicStroke(run.getLineWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.draw(outlineShape);
                }
            }
            // The outline is drawn after the fill, so it sits on top. pop restores only transform
            // and clip, so the paint and stroke set here stay on the graphics afterwards.
            if (hasOutline)
            {
                g.setPaint(outline.toColor());
                g.setStroke(new BasicStroke(run.getLineWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(outlineShape);
            }
        }
        finally
        {
            pop();
        }
    }

    /**
     * A picture. A metafile is played back and its drawing visited in its place; any other picture
     * is decoded (cropped, with its effects unless they are ignored) and drawn into its rectangle.
     */
    @Override
    public void visitRow(ImageCanvasSource image) throws Exception
    {
        if (hiddenDepth > 0 || image.getImageBytes() == null)
            return;
        RectF bounds = image.getBounds();
        if (bounds.getWidth() == 0.0f || bounds.getHeight() == 0.0f)
            return;

        if (ImageTypes.isMetafile(image.getImageType()))
        {
            // The metafile goes to convert together with this renderer, the shared metafile player
            // and the current transform. A null result ends drawing for this picture; otherwise
            // the picture is decoded below like any other.
            ImageCanvasSource rest = image.convert(this, getWmfRenderer(), toTransform(g.getTransform()));
            if (rest == null)
                return;
        }

        BufferedImage picture = decode(image);
        if (picture == null)
            return;

        AffineTransform placement = new AffineTransform();
        placement.translate(bounds.getX(), bounds.getY());
        // Maps the pixels onto the bounds under the current transform, with no state pushed: a 200
        // x 100 pixel image in a 100 x 50 rectangle is scaled by 0.5 both ways.
        placement.scale(bounds.getWidth() / picture.getWidth(), bounds.getHeight() / picture.getHeight());
        g.drawImage(picture, placement, null);
    }

    private BufferedImage decode(ImageCanvasSource image)
    {
        Bitmap bitmap = null;
        try
        {
            ImageCrop crop = image.getCrop();
            // Cropping happens while loading, so any effects work on the cropped pixels.
            bitmap = crop != null && !ImageCrop.isNoCrop(crop)
                    ? crop.loadCropped(image.getImageBytes())
                    : new Bitmap(image.getImageBytes());
            // With effects ignored or absent, the decoded bitmap is returned as it is, skipping
            // the ImageShape round trip.
            if (ignoreEffects || image.getEffects() == null || image.getEffects().isEmpty())
                return bitmap.getImage();

            ImageShape shape = new ImageShape(bitmap);
            try
            {
                // Effects are applied in list order and their attributes applied together; the
                // result is then decoded again into a new bitmap, and the shape is disposed either
                // way.
                for (ByteStreamProcessor effect : image.getEffects())
                    effect.visitStream(shape);
                shape.applyAttributes();
                return new Bitmap(shape.getImageBytes()).getImage();
            }
            finally
            {
                shape.dispose();
            }
        }
        catch (Exception e)
        {
            // Any failure in loading, cropping or effects becomes a warning and a null result, so
            // only this picture is skipped and the rest of the tree is still drawn.
            warn(WARNING_KIND, MessageFormatter.format("Image cannot be rendered: {0}", e.getMessage()));
            return null;
        }
    }

    // ---- State ----

    /**
     * Saves the graphics' transform and clip, then applies the node's transform and clip. A
     * hidden node hides everything until it is popped.
     */
    private void push(Transform transform, Path clip, boolean visible)
    {
        // The state is saved before this node's transform and clip are applied, so pop returns the
        // graphics exactly to the parent's transform and clip.
        states.push(new State(g.getTransform(), g.getClip(), visible));
        // hiddenDepth counts the hidden states on the stack; drawing resumes only once every one
        // of them has been popped.
        if (!visible)
            hiddenDepth++;
        if (transform != null)
            g.transform(toAffineTransform(transform));
        if (clip != null)
        {
            GeneralPath clipPath = ShapeData.toGeneralPath(clip);
            // g.clip intersects with the current clip, so a nested clip can only shrink the
            // drawable area.
            if (clipPath != null)
                g.clip(clipPath);
        }
    }

    private void pop()
    {
        State state = states.pop();
        g.setTransform(state.transform);
        g.setClip(state.clip);
        // Only states pushed as hidden lower the count, which keeps it equal to the number of
        // hidden states still stacked.
        if (!state.visible)
            hiddenDepth--;
    }

    private static AffineTransform toAffineTransform(Transform t)
    {
        return new AffineTransform(t.getM00(), t.getM10(), t.getM01(), t.getM11(), t.getTx(), t.getTy());
    }

    private static Transform toTransform(AffineTransform a)
    {
        // The inverse of toAffineTransform, with the values in the same order; narrowing to float
        // can lose precision from the graphics' double transform.
        return new Transform((float) a.getScaleX(), (float) a.getShearY(), (float) a.getShearX(),
                (float) a.getScaleY(), (float) a.getTranslateX(), (float) a.getTranslateY());
    }

    private WmfRenderer getWmfRenderer()
    {
        // Made on first use and reused for every metafile; it receives this renderer as its
        // provider, so its warnings reach the same sink.
        if (wmfRenderer == null)
            wmfRenderer = new WmfRenderer(options, this);
        return wmfRenderer;
    }

    /**
     * The Java2D font of the scaled font at its size: made from the font's data when it has it,
     * else looked up by name with the font's style. Fonts are kept per font file.
     */
    private Font getAwtFont(ScaledFont scaledFont)
    {
        FontFile file = scaledFont.getFont();
        // Only fonts with a file are cached; for a run whose font has no file, the Java2D font is
        // made anew each time.
        Font base = file == null ? null : fonts.get(file);
        if (base == null)
        {
            base = createFont(file, scaledFont.getName());
            if (file != null)
                fonts.put(file, base);
        }
        // Cached fonts are made at size 1, and deriveFont returns the run's size without changing
        // the cached font.
        return base.deriveFont(scaledFont.getSize());
    }

    private Font createFont(FontFile file, String name)
    {
        if (file != null)
        {
            byte[] data = file.getFontData();
            if (data != null)
            {
                try
                {
                    return Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(data));
                }
                catch (Exception e)
                {
                    warn(FONT_SUBSTITUTION, MessageFormatter.format("Font {0} cannot be loaded, a system font is used.",
                            file.getFullFontName()));
                }
            }
            // Reached when the file has no data or its data failed to load, and only the failure
            // is warned about. The font is then looked up by the file's full name, or by the run's
            // name, with the file's bold and italic flags.
            int style = (file.isBold() ? Font.BOLD : 0) | (file.isItalic() ? Font.ITALIC : 0);
            String family = file.getFullFontName() != null ? file.getFullFontName() : name;
            return new Font(family, style, 1);
        }
        // With no file at all, the run's name is used, or the serif logical font when that name is
        // null.
        return new Font(name != null ? name : Font.SERIF, Font.PLAIN, 1);
    }

    private void warn(int kind, String message)
    {
        if (warnings != null)
            warnings.drawText(kind, WARNING_SOURCE, message);
    }

    /**
     * A snapshot of the graphics before a push; visible records whether that push raised
     * hiddenDepth.
     */
    private static final class State
    {
        State(AffineTransform transform, Shape clip, boolean visible)
        {
            this.transform = transform;
            this.clip = clip;
            this.visible = visible;
        }

        final AffineTransform transform;
        final Shape clip;
        final boolean visible;
    }

    /** A warning of kind "minor formatting loss". */
    private static final int WARNING_KIND = 2;
    /** A warning of kind "font substitution". */
    private static final int FONT_SUBSTITUTION = 3;
    /** Warnings of the renderer come from no particular source. */
    private static final int WARNING_SOURCE = 0;

    private final ShapeSink warnings;
    private final RenderOptions options;
    private final RenderingHints hints;
    private final PathPainter painter = new PathPainter(1.0f);
    /**
     * Entries are only ever added, never removed, so the cache lasts as long as the renderer.
     */
    private final Map<FontFile, Font> fonts = new HashMap<FontFile, Font>();
    private final Deque<State> states = new ArrayDeque<State>();
    private WmfRenderer wmfRenderer;
    private boolean ignoreEffects;
    private Graphics2D g;
    private int hiddenDepth;
}
