/*
 * Holds one text run of a drawing tree with what a renderer needs to paint it: font, fill,
 * outline, packed position and size, spacing, direction and shaped clusters. Renderers reach it
 * through accept, which calls back the visitor's visitAnnotation. The transform, path, anchor and
 * the empty and hidden marks are mutable state set through setters after construction. copy
 * duplicates the mutable geometry and shares the rest.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.Cluster;

/**
 * A run of text in the drawing tree: a string drawn with one scaled font, painted with a fill and
 * optionally outlined. The position is the start of the baseline, packed with FixedPoint (x in the
 * low 32 bits, y in the high 32 bits, both float bits). The size packs the run's width and height
 * the same way. Clusters, when given, hold the shaped glyphs of the text.
 */
public class Annotation extends Drawable implements Shape
{
    public Annotation(ScaledFont font, FillFormat2 fill, long position, String text, float charSpacing)
    {
        // This form takes any fill, leaves the outline empty and measures the size from the font.
        this.font = font;
        this.fill = fill;
        this.strokeColor = Color2.EMPTY;
        this.position = position;
        this.text = text;
        this.size = measure(font, text);
        this.charSpacing = charSpacing;
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, float charSpacing)
    {
        this(font, textColor, outlineColor, position, text, measure(font, text), charSpacing);
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, long size,
            float charSpacing)
    {
        this(font, textColor, outlineColor, position, text, size, charSpacing, false);
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, long size,
            float charSpacing, boolean rightToLeft)
    {
        this.font = font;
        // A colour always becomes a solid fill, which is the only kind of fill getTextColor can
        // report back.
        this.fill = new ValueNode3(textColor);
        // A null outline is stored as the empty colour, so this constructor never leaves
        // strokeColor null.
        this.strokeColor = outlineColor == null ? Color2.EMPTY : outlineColor;
        this.position = position;
        this.text = text;
        this.size = size;
        this.charSpacing = charSpacing;
        this.rightToLeft = rightToLeft;
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, long size,
            float charSpacing, int flags, Cluster[] clusters)
    {
        // Chains with rightToLeft false, then adds the flags and the shaped clusters.
        this(font, textColor, outlineColor, position, text, size, charSpacing, false);
        this.flags = flags;
        this.clusters = clusters;
    }

    /**
     * Width of the text at the font and the font's height, packed as a size. A run without a
     * font or text measures 0.
     */
    private static long measure(ScaledFont font, String text)
    {
        // Returns a 0 by 0 size, so a run without a font or text can still be built.
        if (font == null || text == null)
            return FixedPoint.pack(0.0f, 0.0f);
        return font.getTextBounds(text);
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitAnnotation(this);
    }

    /**
     * The copy shares the font, the fill and the clusters, which are not changed in place; the
     * transform and the path are copied.
     */
    @Override
    public Drawable copy()
    {
        // The constructor re-measures the text, but the stored size is copied over right after,
        // which keeps a size that was given or set explicitly; the constructor's empty outline is
        // replaced the same way.
        Annotation copy = new Annotation(font, fill, position, text, charSpacing);
        copy.strokeColor = strokeColor;
        copy.size = size;
        copy.rightToLeft = rightToLeft;
        copy.flags = flags;
        copy.clusters = clusters;
        copy.transform = transform == null ? null : transform.copy();
        copy.pathData = pathData == null ? null : pathData.copy();
        // The anchor is shared, not copied.
        copy.imageInfo = imageInfo;
        copy.empty = empty;
        copy.hidden = hidden;
        return copy;
    }

    public final ScaledFont getFont()
    {
        return font;
    }

    public final FillFormat2 getFill()
    {
        return fill;
    }

    /**
     * The colour of a solid fill; runs painted another way report the empty colour.
     */
    public final Color2 getTextColor()
    {
        // Any other kind of fill yields the empty colour.
        return fill instanceof ValueNode3 ? ((ValueNode3) fill).getValue() : Color2.EMPTY;
    }

    /**
     * Paints the text with one solid colour.
     */
    public final void setTextColor(Color2 value)
    {
        // Replaces whatever fill was set before.
        this.fill = new ValueNode3(value);
    }

    /**
     * Colour of the outline; the empty colour when the text is not outlined.
     */
    public final Color2 getStrokeColor()
    {
        return strokeColor;
    }

    public final long getPosition()
    {
        return position;
    }

    public final void setPosition(long value)
    {
        this.position = value;
    }

    public final float getX()
    {
        return Float.intBitsToFloat((int) position);
    }

    public final float getY()
    {
        return FixedPoint.getY(position);
    }

    public final String getText()
    {
        return text;
    }

    public final long getSize()
    {
        return size;
    }

    public final void setSize(long value)
    {
        this.size = value;
    }

    public final float getCharSpacing()
    {
        return charSpacing;
    }

    /**
     * Width of the line used to thicken or slant the glyphs when the font has to emulate bold or
     * italic: one thirty-fifth of the font size.
     */
    public final float getLineWidth()
    {
        // For a 14-point font the line is 0.4 points wide; the font must be set, since a null font
        // throws a NullPointerException here.
        return font.getSize() / 35.0f;
    }

    public final boolean isRightToLeft()
    {
        return rightToLeft;
    }

    public final int getFlags()
    {
        return flags;
    }

    public final Cluster[] getClusters()
    {
        return clusters;
    }

    /**
     * The slant that emulates italic: x moves right by a fifth of the distance above the baseline,
     * about 11 degrees, around the run's baseline.
     */
    public final Transform getItalicTransform()
    {
        float y = getY();
        // Only x changes with height: with the baseline at y = 100 the translation is 20, which
        // cancels the −0.2 × 100 shear on the baseline, so a point 10 above the baseline moves
        // right by 2.
        return new Transform(1.0f, 0.0f, -ITALIC_SLANT, 1.0f, ITALIC_SLANT * y, 0.0f);
    }

    /**
     * Box of the run: from the start of the baseline less the ascent, as wide as the run and as
     * high as the font.
     */
    public final RectF getBounds()
    {
        // The width is the low half of the packed size, but the height comes from the font rather
        // than the size, and the top is the baseline less the ascent.
        float width = Float.intBitsToFloat((int) size);
        return new RectF(getX(), getY() - font.getAscentPoints(), width, font.getHeightPoints());
    }

    @Override
    public final Transform getTransform()
    {
        return transform;
    }

    @Override
    public final void setTransform(Transform value)
    {
        this.transform = value;
    }

    @Override
    public final Path getPathData()
    {
        return pathData;
    }

    @Override
    public final void setPathData(Path value)
    {
        this.pathData = value;
    }

    /**
     * The anchor that ties the run to a structure element, or null.
     */
    public final ImageUtil getImageUtil()
    {
        return imageInfo;
    }

    public final void setImageInfo(ImageUtil value)
    {
        this.imageInfo = value;
    }

    /**
     * Marks a run that draws nothing visible.
     */
    public final void markEmpty()
    {
        this.empty = true;
    }

    public final boolean isEmpty()
    {
        return empty;
    }

    /**
     * Marks a run of hidden text.
     */
    public final void markHidden()
    {
        this.hidden = true;
    }

    public final boolean isHidden()
    {
        return hidden;
    }

    /**
     * One fifth, the shear factor used by getItalicTransform.
     */
    private static final float ITALIC_SLANT = 0.2f;

    private final ScaledFont font;
    /**
     * Either given directly or a solid fill built from a colour.
     */
    private FillFormat2 fill;
    private Color2 strokeColor;
    private long position;
    private final String text;
    /**
     * Packed like position; measured from the font unless it was given or set.
     */
    private long size;
    private final float charSpacing;
    private boolean rightToLeft;
    private int flags;
    private Cluster[] clusters;
    private Transform transform;
    private Path pathData;
    private ImageUtil imageInfo;
    private boolean empty;
    private boolean hidden;
}
