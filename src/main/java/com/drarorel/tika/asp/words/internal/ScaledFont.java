package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.Cluster;
import com.drarorel.tika.asp.words.Glyph;

import java.util.ArrayList;

/**
 * Metrics are built lazily on first use unless supplied through setMetrics. The rounded pixel
 * values are cached, with -1 meaning "not yet computed".
 */
public final class ScaledFont
{
	public ScaledFont(float size, int flags, FontFile trueTypeFont, boolean tryNativeMetrics, boolean allowSubpixel,
			boolean applyKerning)
	{
		if (trueTypeFont == null)
		{
			throw new NullPointerException("trueTypeFont");
		}
		this.font = trueTypeFont;
		this.size = size;
		this.flags = flags;
		this.useNative = tryNativeMetrics;
		this.subpixel = allowSubpixel;
		this.kerning = applyKerning;

		// Ratios of font-unit values, e.g. an average width of 500 with 1000 units per em gives a
		// slant factor of 1.0.
		slantFactor = 2.0f * font.getAverageCharWidth() / font.getSize();
		baselineFactor = font.getAverageCharWidth() / 2.0f / font.getCharAdvance(32);
	}

	public ScaledFont(float size, int flags, FontFile trueTypeFont)
	{
		this(size, flags, trueTypeFont, false, true, false);
	}

	/**
	 * Must run before anything reads the metrics, because the first read builds them and a second
	 * set throws.
	 */
	public final void setMetrics(FontMetrics value)
	{
		if (value == null)
		{
			throw new NullPointerException("metrics");
		}
		if (metrics != null)
		{
			throw new IllegalStateException("Font metrics already initialized.");
		}
		metrics = value;
	}
	private FontMetrics metrics;

	private FontMetrics ensureMetrics()
	{
		if (metrics == null)
		{
			metrics = useNative
					? new HintedFontMetrics(font, size, needsSyntheticBold(), subpixel)
					: new UnhintedFontMetrics(font, size, needsSyntheticBold(), subpixel, kerning);
		}
		return metrics;
	}

	/**
	 * Metrics are built at the old size before being multiplied, and the rounded caches are
	 * cleared so they recompute, as is the underline metrics cache.
	 */
	public final void scale(float multipler)
	{
		ensureMetrics().setAscentPoints(ensureMetrics().getAscentPoints() * multipler);
		ensureMetrics().setDescentPoints(ensureMetrics().getDescentPoints() * multipler);
		ensureMetrics().setLineSpacingPoints(ensureMetrics().getLineSpacingPoints() * multipler);

		size *= multipler;

		roundedLineSpacing = -1;
		roundedHeight = -1;
		roundedAscent = -1;
		roundedDescent = -1;
		underlineMetrics = null;
	}

	public final FontFile getFont()
	{
		return font;
	}
	private FontFile font;

	public final int getFlags()
	{
		return flags;
	}
	private int flags;
	private boolean useNative;
	private boolean subpixel;
	private boolean kerning;

	/**
	 * True when text widths are measured with the font's kerning pairs applied.
	 */
	public final boolean isKerned()
	{
		return kerning;
	}

	public final boolean needsSyntheticBold()
	{
		// Bit 1 of the flags asks for bold. It is synthesized only if the font is not already bold
		// and allows it.
		return ((flags & 1) != 0) && !font.isBold() && font.supportsSyntheticBold();
	}

	public final boolean needsSyntheticItalic()
	{
		// Bit 2 of the flags asks for italic.
		return ((flags & 2) != 0) && !font.isItalic();
	}

	public final String getName()
	{
		return font.getDisplayName();
	}

	public final float getSize()
	{
		return size;
	}
	private float size;

	public final float getAscentPoints()
	{
		return ensureMetrics().getAscentPoints();
	}

	public final float getDescentPoints()
	{
		return ensureMetrics().getDescentPoints();
	}

	private float getAscentRawPoints()
	{
		return ensureMetrics().getAscentRawPoints();
	}

	private float getDescentRawPoints()
	{
		return ensureMetrics().getDescentRawPoints();
	}

	public final float getHeightPoints()
	{
		return getAscentPoints() + getDescentPoints();
	}

	public final float getExternalLeading()
	{
		return getLineSpacingPoints() - getHeightPoints();
	}

	/**
	 * Difference of the rounded values, which may differ by one from rounding the external leading
	 * itself.
	 */
	public final int getLeadingPixels()
	{
		return getRoundedLineSpacing() - getRoundedHeight();
	}

	public final int getRoundedLineSpacing()
	{
		if (roundedLineSpacing == -1)
		{
			roundedLineSpacing = NodeUtils.roundToInt(getLineSpacingPoints());
		}
		return roundedLineSpacing;
	}
	private int roundedLineSpacing = -1;

	public final float getLineSpacingPoints()
	{
		return ensureMetrics().getLineSpacingPoints();
	}

	public final float getCharWidthPoints(int codePoint)
	{
		return ensureMetrics().getCharWidthPoints(codePoint, size);
	}

	public final float getRawCharWidthPoints(int codePoint)
	{
		return ensureMetrics().getRawCharWidthPoints(codePoint, size);
	}

	public final float getTextWidthPoints(String text)
	{
		return ensureMetrics().getTextWidthPoints(text, size);
	}

	public final long getTextBounds(String text)
	{
		return FloatUtil.packFloats(getTextWidthPoints(text), getHeightPoints());
	}

	public final int getCharWidthRounded(int codePoint)
	{
		return NodeUtils.roundToInt(getCharWidthPoints(codePoint));
	}

	public final int getTextWidthRounded(String text)
	{
		return NodeUtils.roundToInt(getTextWidthPoints(text));
	}

	/**
	 * Converts a font-unit value to points at the current size. The callers here pass unit values,
	 * not glyph indices.
	 */
	public final float getGlyphAdvance(int glyphIndex)
	{
		return font.scaleToUnits(glyphIndex, size);
	}

	/**
	 * Scale from font units to points at the current size: glyph outlines, read in font units, are
	 * multiplied by it. Example: size 12 with 2048 units per em gives 12 / 2048.
	 */
	public final float getGlyphScale()
	{
		return size / font.getSize();
	}

	/**
	 * The character set the font stands for: 2 (symbol) for a font whose glyphs are symbols, -1
	 * when the name tells nothing.
	 */
	public final int getCharset()
	{
		return CharMapper.getCharset(null, getName());
	}

	public final int pointsToUnits(float points)
	{
		return font.scaleToUnitsRounded(points, size);
	}

	/**
	 * One cluster per code point. The spacing is added to each advance before it is converted to
	 * font units.
	 */
	final Cluster[] layoutClusters(String text, float spacing)
	{
		ArrayList list = new ArrayList(text.length());

		for (int codePoint : new CodePointIterator(text))
		{
			float advance = getCharWidthPoints(codePoint) + spacing;

			GlyphEntry glyphEntry = font.getCharMap().getGlyph(codePoint);

			Glyph glyph = new Glyph(glyphEntry.getGlyphIndex(), (short) pointsToUnits(advance), (short) 0, (short) 0);

			NodeUtils.addToList(list, new Cluster(new int[]
			{
					codePoint
			}, new Glyph[]
			{
					glyph
			}));
		}

		return (Cluster[]) list.toArray(new Cluster[0]);
	}

	/**
	 * The natural size of a large operator (n-ary sign) set in this font, in points: the font
	 * size. A stretched operator grows from here, never below it.
	 */
	public final float getBaseHeight()
	{
		return getSize();
	}

	/**
	 * The gap set beside a large operator, in points: a thin space, one sixth of the em.
	 */
	public final float getSideGapPoints()
	{
		return getSize() / 6f;
	}

	public final int getHalfEmRounded()
	{
		// Uses integer half of units per em, so an odd value rounds down first.
		return NodeUtils.roundToInt(getGlyphAdvance(font.getSize() / 2));
	}

	public final int getRoundedAscent()
	{
		if (roundedAscent == -1)
		{
			roundedAscent = NodeUtils.roundToInt(getAscentPoints());
		}
		return roundedAscent;
	}
	private int roundedAscent = -1;

	public final int getRoundedDescent()
	{
		if (roundedDescent == -1)
		{
			roundedDescent = NodeUtils.roundToInt(getDescentPoints());
		}
		return roundedDescent;
	}
	private int roundedDescent = -1;

	public final int getRawRoundedAscent()
	{
		return NodeUtils.roundToInt(getAscentRawPoints());
	}

	public final int getRawRoundedDescent()
	{
		return NodeUtils.roundToInt(getDescentRawPoints());
	}

	public final int getRoundedHeight()
	{
		if (roundedHeight == -1)
		{
			roundedHeight = getRoundedAscent() + getRoundedDescent();
		}
		return roundedHeight;
	}
	private int roundedHeight = -1;

	public final float getSlantFactor()
	{
		return slantFactor;
	}
	private float slantFactor;

	public final float getBaselineFactor()
	{
		return baselineFactor;
	}
	private float baselineFactor;

	/**
	 * The percentage scaling per layout unit of width for this font's space: a width multiplied
	 * by it gives the scaling (in percent, as NodeUtils.computeWidth takes it) that draws one
	 * space that wide. 0 for a font whose space has no width.
	 */
	public final float getWidthScale()
	{
		int spaceWidth = getCharWidthRounded(' ');
		return spaceWidth > 0 ? 100f / spaceWidth : 0f;
	}

	/**
	 * True for a fixed-pitch font: every character has the same advance.
	 */
	public final boolean isFixed()
	{
		return font.isMonospaced();
	}

	public final boolean hasCffOutlines()
	{
		return font.isOpenType();
	}

	public final boolean hasCidFont()
	{
		return font.hasCidFont();
	}

	public final UnderlineMetrics getUnderlineMetrics()
	{
		if (underlineMetrics == null)
		{
			if (font.isOpenType())
			{
				// CFF fonts take the descent as the first value and a thickness of size / 20, e.g.
				// 0.6 points at 12 points.
				underlineMetrics = new UnderlineMetrics(getDescentPoints(), -getUnderlinePosition(), size / 20f);
			}
			else
			{
				underlineMetrics = new UnderlineMetrics(-getUnderlinePosition(), getUnderlineThickness());
			}
		}
		return underlineMetrics;
	}
	private UnderlineMetrics underlineMetrics;

	/**
	 * Starts with fresh metrics, so a value given through setMetrics is not carried over.
	 */
	public final ScaledFont withSize(float newSize)
	{
		return new ScaledFont(newSize, flags, font, useNative, subpixel, kerning);
	}

	private float getUnderlinePosition()
	{
		return getGlyphAdvance(font.getUnderlinePosition());
	}

	private float getUnderlineThickness()
	{
		return getGlyphAdvance(font.getUnderlineThickness());
	}
}
