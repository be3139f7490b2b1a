package tika.words.internal;

import tika.words.Cluster;
import tika.words.Glyph;

import java.util.ArrayList;

/**
 * Represents a font with a specific size.
 */
public final class SizedFont
{
    /**
     * Initializes a new instance of the class.
     * @param sizePoints Font size in points.
     * @param flags Indicates whether font is synthesized and specifies synthesize bold or italic.
     * @param trueTypeFont Instance of <see cref="FontFile"/> class with loaded font.
     */
    public SizedFont(float sizePoints, int flags, FontFile trueTypeFont)
    {
        // Defaults: not hinted, kerning on, no synthesized italic.
        this(sizePoints, flags, trueTypeFont, false, true, false);
    }

    /**
     * Initializes a new instance of the class.
     * @param sizePoints Font size in points.
     * @param flags Flags.
     * @param trueTypeFont Data source.
     * @param hinted Whether or not hinted.
     * @param kerning Whether or not kerning.
     * @param italic Whether or not synthesized italic applied.
     */
    public SizedFont(float sizePoints, int flags, FontFile trueTypeFont, boolean hinted, boolean kerning, boolean italic)
    {
        // Checked first because the scales below read from the font.
        if (trueTypeFont == null)
            throw new NullPointerException("trueTypeFont");

        this.trueTypeFont = trueTypeFont;
        this.sizePoints = sizePoints;
        this.flags = flags;
        this.hinted = hinted;
        this.kerning = kerning;
        this.italicSynthesis = italic;

        // For example, strikeout thickness 50 and size 1000 give 2 × 50 / 1000 = 0.1.
        this.ascentScale = 2.0F * this.trueTypeFont.getStrikeoutThickness() / this.trueTypeFont.getSize();
        // For example, thickness 50 and a space advance of 250 give 50 / 2 / 250 = 0.1. This is
        // float division, so a zero advance yields Infinity or NaN rather than an exception.
        this.descentScale = this.trueTypeFont.getStrikeoutThickness() / 2.0F / this.trueTypeFont.getAdvance((int) ' ');
    }

    /**
     * Provides a way for wrapping rendering implementation to plug in a nonstandard metrics implementation.
     * @param metrics Instance of <see cref="FontMetrics"/>.
     */
    public final void setMetrics(FontMetrics metrics)
    {
        if (metrics == null)
            throw new NullPointerException("metrics");

        // Metrics can be set once, and only before any metric getter runs. The first such call
        // builds default metrics, and after that this throws.
        if (this.metrics != null)
            throw new IllegalStateException("Font metrics already initialized.");

        this.metrics = metrics;
    }

    /**
     * Gets the font metrics, creating the default ones from the font data on first use.
     */
    private FontMetrics lazyMetrics()
    {
        // Hinted fonts get CachedMetrics; otherwise LayoutMetrics, which is the only one given the
        // italic setting. The bold test is evaluated once, at creation.
        return this.metrics == null ? this.metrics = this.hinted ?
                new CachedMetrics(this.trueTypeFont, this.sizePoints, isBoldSynthesized2(), this.kerning)
                 : new LayoutMetrics(this.trueTypeFont, this.sizePoints, isBoldSynthesized2(), this.kerning, this.italicSynthesis)
                : this.metrics ;
    }
    private FontMetrics metrics;

    /**
     * Scales the font size and its ascent, descent and line spacing, and clears the cached pixel values.
     * @param factor A multiplying constant.
     */
    public final void setSizePoints(float factor)
    {
        // The argument is a factor, not a size: 12pt with 1.5 becomes 18pt. The metrics object is
        // scaled in place, including one supplied through setMetrics.
        lazyMetrics().setAscentPoints(lazyMetrics().getAscentPoints() * factor);
        lazyMetrics().setDescentPoints(lazyMetrics().getDescentPoints() * factor);
        lazyMetrics().setLineSpacingPoints(lazyMetrics().getLineSpacingPoints() * factor);
        this.sizePoints *= factor;

        // -1 marks a cache as empty, so the next pixel getter recomputes. A value that really
        // rounds to -1 is just recomputed on every call.
        cachedHeightPixels = -1;
        cachedLineSpacingPixels = -1;
        cachedAscentPixels = -1;
        cachedDescentPixels = -1;
        this.decoration = null;
    }

    /**
     * Gets true type font.
     */
    public final FontFile getTrueTypeFont()
    {
        return this.trueTypeFont;
    }
    private FontFile trueTypeFont;

    /**
     * Gets a combination of flags.
     */
    public final int getFlags()
    {
        return this.flags;
    }
    private int flags;

    /**
     * Gets a value indicating whether bold has to be synthesized.
     */
    public final boolean isBoldSynthesized2()
    {
        // Bit 1 asks for bold. It is synthesized only if the font is not bold already and the font
        // reports itself visible.
        return ((this.flags & 1) != 0) && ! this.trueTypeFont.isBold() && this.trueTypeFont.isVisible();
    }

    /**
     * Gets a value indicating whether italic has to be synthesized.
     */
    public final boolean isItalicSynthesized2()
    {
        // Bit 2 asks for italic, synthesized only when the font is not italic already.
        return ((this.flags & 2) != 0) && !(this.trueTypeFont.isItalic());
    }

    /**
     * Gets postscript name.
     */
    public final String getFamilyName()
    {
        return this.trueTypeFont.getPostScriptName();
    }

    /**
     * Gets font size in points.
     */
    public final float getSizePoints()
    {
        return this.sizePoints;
    }
    private float sizePoints;

    /**
     * Gets ascent of a font in points.
     */
    public final float getAscentPoints()
    {
        return lazyMetrics().getAscentPoints();
    }

    /**
     * Gets the raw ascent of a font in points.
     */
    private float getAscentRawPoints()
    {
        return lazyMetrics().getAscentRawPoints();
    }

    /**
     * Gets descent of a font in points.
     */
    public final float getDescentPoints()
    {
        return lazyMetrics().getDescentPoints();
    }

    /**
     * Gets the raw descent of a font in points.
     */
    private float getDescentRawPoints()
    {
        return lazyMetrics().getDescentRawPoints();
    }

    /**
     * Gets combined descent and ascent of a line in points.
     */
    public final float getLineHeightPoints()
    {
        return getAscentPoints() + getDescentPoints();
    }

    /**
     * Spacing minus ascent plus descent: 14 − (9 + 3) = 2. Negative when spacing is the smaller
     * value.
     */
    public final float getLeadingPoints()
    {
        return getLineSpacingPoints() - getLineHeightPoints();
    }

    /**
     * Built from separately rounded values, so it can differ from rounding getLeadingPoints.
     */
    public final int getLeadingPixels()
    {
        return getLineSpacingPixels() - getLineHeightPixels();
    }

    /**
     * Gets line spacing in pixels.
     */
    public final int getLineSpacingPixels()
    {
        if (cachedLineSpacingPixels == -1)
            cachedLineSpacingPixels = Checks.roundToInt(getLineSpacingPoints());
        return cachedLineSpacingPixels;
    }

    /**
     * Gets line spacing in points.
     */
    public final float getLineSpacingPoints()
    {
        return lazyMetrics().getLineSpacingPoints();
    }

    /**
     * Gets the width of a character in points.
     */
    public final float charWidthPoints(int charCode)
    {
        return lazyMetrics().getCharWidthPoints(charCode, this.sizePoints);
    }

    /**
     * Gets the raw width of a character in points.
     */
    public final float rawCharWidthPoints(int charCode)
    {
        return lazyMetrics().getRawCharWidthPoints(charCode, this.sizePoints);
    }

    /**
     * Gets the width of a text in points.
     */
    public final float measureTextPoints(String text)
    {
        return lazyMetrics().getTextWidthPoints(text, this.sizePoints);
    }

    ///<summary>
    /// Gets the text width and the line height in points packed into one value.
    ///</summary>
    ///
    /// <param name="text">
    /// The text.
    /// </param>
    public final long measureTextRatio(String text)
    {
        // Width goes in the first slot, line height in the second.
        return PackedFloatPair.packFloats(measureTextPoints(text), getLineHeightPoints());
    }

    /**
     * Gets the width of a character in pixels.
     */
    public final int charWidthPixels(int charCode)
    {
        // Pixel values in this class are point values rounded, with no resolution scaling.
        return Checks.roundToInt(charWidthPoints(charCode));
    }

    /**
     * Gets the width of a text in pixels.
     */
    public final int measureTextPixels(String text)
    {
        return Checks.roundToInt(measureTextPoints(text));
    }

    /**
     * Converts a font value to the font size.
     */
    public final float charHeightPoints(int height)
    {
        return this.trueTypeFont.toUnits(height, this.sizePoints);
    }

    /**
     * Transforms pixels to units.
     * @param pixels Pixels.
     */
    public final int pixelsToUnits(float pixels)
    {
        return this.trueTypeFont.toRoundedUnits(pixels, this.sizePoints);
    }

    /**
     * Lays out text as one cluster per code point.
     * @param text Text.
     * @param xRef Value added to each character width.
     * @return cluster[]
     */
    final Cluster[] layoutClusters(String text, float xRef)
    {
        // Sized by UTF-16 length, which is an upper bound on the code point count. A null text
        // throws here.
        ArrayList<Cluster> clusters = new ArrayList<Cluster>(text.length());
        for (int codePoint : new CodePointIterator(text))
        {
            // xRef is added to each character's width separately; it is not accumulated across the
            // text.
            float leftEdgePixel = xRef+charWidthPoints(codePoint);
            int xEm = pixelsToUnits(leftEdgePixel);
            int yEmDecorationStub = 0;

            Panose panose = trueTypeFont.getCharMap().getPanose(codePoint);
            // Casting to short wraps values outside −32768..32767. The y offset and the last glyph
            // field are always 0.
            Glyph glyph=new Glyph(panose.getGlyphIndex(), (short) xEm, (short) yEmDecorationStub, (short) 0);
            Checks.add(clusters, new Cluster(new int[]{codePoint}, new Glyph[]{glyph}));
        }
        return clusters.toArray(new Cluster[0]);
    }

    /**
     * Gets midline.
     */
    public final int getMidlinePixels()
    {
        return Checks.roundToInt(charHeightPoints(trueTypeFont.getSize() / 2));
    }

    /**
     * Gets the ascent in pixels.
     */
    public final int getAscentPixels()
    {
        if (cachedAscentPixels == -1)
            cachedAscentPixels = Checks.roundToInt(getAscentPoints());
        return cachedAscentPixels;
    }
    private int cachedAscentPixels = -1;

    /**
     * Gets the descent in pixels
     */
    public final int getDescentPixels()
    {
        if (cachedDescentPixels == -1)
            cachedDescentPixels = Checks.roundToInt(getDescentPoints());
        return cachedDescentPixels;
    }
    private int cachedDescentPixels = -1;

    /**
     * Gets raw ascent in pixels.
     */
    public final int getAscentRawPixels()
    {
        return Checks.roundToInt(getAscentRawPoints());
    }

    /**
     * Gets raw descent in pixels.
     */
    public final int getDescentRawPixels()
    {
        return Checks.roundToInt(getDescentRawPoints());
    }

    /**
     * Gets a value which is a sum of ascent and descent in pixels.
     */
    public final int getLineHeightPixels()
    {
        // Sums ascent and descent after rounding each one: 8.6 + 2.6 gives 9 + 3 = 12, while
        // rounding 11.2 gives 11.
        if (cachedHeightPixels == -1)
            cachedHeightPixels = getAscentPixels() + getDescentPixels();
        return cachedHeightPixels;
    }
    private int cachedLineSpacingPixels = -1;
    private int cachedHeightPixels = -1;

    /**
     * Gets the ascent scale.
     */
    public final float getAscentScale()
    {
        return ascentScale;
    }
    private float ascentScale;

    /**
     * Gets the descent scale.
     */
    public final float getDescentScale()
    {
        return descentScale;
    }
    private float descentScale;

    /**
     * Gets a value indicating whether synthesized italic.
     */
    public final boolean isItalicSynthesized()
    {
        // Reads only the font's enabled state and ignores the flags; isItalicSynthesized2 uses the
        // flags.
        return this.trueTypeFont.isEnabled();
    }

    /**
     * Gets a value indicating whether synthesized bold.
     */
    public final boolean isBoldSynthesized()
    {
        return this.trueTypeFont.isLocked();
    }

    /**
     * Gets decoration.
     */
    public final Decoration getDecoration()
    {
        // Built on the first call and reused afterwards. The font's enabled state picks the
        // constructor; 12pt gives a last argument of 0.6.
        return this.decoration != null ? this.decoration :  (
                this.decoration = this.trueTypeFont.isEnabled() ?
                    new Decoration(getDescentPoints(), -getUnderlineOffset(), this.sizePoints / 20)
                    : new Decoration(-getUnderlineOffset(), getStrikeOffset()));
    }
    private Decoration decoration;

    /**
     * Creates a copy of this font with another size.
     */
    public final SizedFont resize(float sizePoints)
    {
        // The new font builds its own default metrics and empty caches; metrics set through
        // setMetrics are not carried over.
        return new SizedFont(sizePoints, this.flags, this.trueTypeFont, this.hinted, this.kerning, this.italicSynthesis);
    }

    /**
     * @return Underline offset.
     */
    private float getUnderlineOffset()
    {
        return charHeightPoints(this.trueTypeFont.getOffsetX());
    }

    /**
     * @return Strike offset.
     */
    private float getStrikeOffset()
    {
        return charHeightPoints(this.trueTypeFont.getOffsetY());
    }

    private boolean hinted;

    private boolean kerning;

    private boolean italicSynthesis;
}
