package com.drarorel.tika.asp.words;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.CodePointIterator;
import com.drarorel.tika.asp.words.internal.FontMetrics;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.Log;
import com.drarorel.tika.asp.words.internal.PrinterApi;

/**
 * Provides font measurement routines based on the Windows printer API.
 */
final class PrinterMetrics
{
	PrinterMetrics()
	{
		// Uses the static lock shared by all instances, so setup never overlaps native calls made
		// through another instance. initPrinter must run first because getFontsPitchAndFamily
		// depends on the available flag it sets.
		synchronized (lock)
		{
			initPrinter();

			fontPitchAndFamily = getFontsPitchAndFamily();
		}
	}

	/**
	 * Static flag set by whichever instance was constructed most recently. It stays false until
	 * some instance has run initPrinter.
	 */
	static boolean isAvailable()
	{
		return available;
	}

	final boolean hasFont(String fontName)
	{
		if (!available) return false;

		return hasFontEntry(fontName);
	}

	/**
	 * Creates a FontMetrics object for the given font and size.
	 *
	 * @param fontName Font name.
	 * @param size Font size.
	 * @param fontStyle Font style.
	 * @param truncateFontHeight If true, the original font height is rounded down to the next integer value.
	 * @return Font metrics.
	 */
	final PrinterFontMetrics createFontMetrics(String fontName, float size, int fontStyle, boolean truncateFontHeight)
	{
		// Callers should check isAvailable first.
		if (!available) throw new IllegalStateException("No Windows printer is available.");

		double[] fontMetrics;

		synchronized (lock)
		{
	        // Native calls are serialized on the shared lock. The result holds ascent, descent and
	        // line spacing at indexes 0, 1 and 2, in device units at dpiY.
	        fontMetrics = printerApi.getPrinterFontMetrics(fontName, size, fontStyle, getPitchAndFamily(fontName), truncateFontHeight);
		}

		// Return resulting data in points
		float ascent = toPoints((float) fontMetrics[0]);
		float descent = toPoints((float) fontMetrics[1]);
		float lineSpacing = toPoints((float) fontMetrics[2]);

		return new PrinterFontMetrics(this, fontName, fontStyle, ascent, descent, lineSpacing, truncateFontHeight);
	}

	/**
	 * Holds the vertical DPI of the default printer.
	 */
	public final float getDpiY()
	{
		return dpiY;
	}

	/**
	 * Stays 96 when initialization throws before getDpiY returns. toPoints divides by this value.
	 */
	private int dpiY = 96;

	/**
	 * The lookup and insert are not atomic, so two threads can each build a cache for the same
	 * key. The later put replaces the earlier one, and only its cached widths survive.
	 */
	private CharWidthCache getCharWidthCache(String fontName, float fontSize, int fontStyle, boolean truncateFontHeight)
	{
		FontKey key = new FontKey(fontName, fontSize, fontStyle, truncateFontHeight);

		CharWidthCache charWidthCache;
		charWidthCache = charWidthCaches.get(key);

		if (charWidthCache == null)
		{
			charWidthCache = new CharWidthCache(key);
			charWidthCaches.put(key, charWidthCache);
		}

		return charWidthCache;
	}

	/**
	 * Fonts missing from the printer's font map are passed as pitch-and-family 0.
	 */
	private byte getPitchAndFamily(String fontName)
	{
		if (hasFontEntry(fontName))
			return fontPitchAndFamily.get(fontName).byteValue();
		else
			return 0;
	}

	private float charWidthCached(int codePoint, CharWidthCache charWidthCache, boolean truncateFontHeight)
	{
		int cachedWidth = charWidthCache.getCachedWidth(codePoint);

		// Zero means the width has not been measured, so a character whose real width is 0 is
		// measured again on every call.
		if (cachedWidth > 0) return toPoints(cachedWidth);
		else
		{
			int charWidthRawPoints = 0;

			synchronized (lock)
			{
				charWidthRawPoints = printerApi.getCharWidthPoints(codePoint, charWidthCache.key.fontName,
					charWidthCache.key.sizePoints, charWidthCache.key.fontStyle,
                    getPitchAndFamily(charWidthCache.key.fontName), truncateFontHeight);

				// Widths outside character codes 32 to 126 are not stored, so those characters
				// call native code every time.
				charWidthCache.putWidth(codePoint, charWidthRawPoints);
			}

			// Convert from raw points to actual points
			return toPoints(charWidthRawPoints);
		}
	}

	/**
	 * Calculates character width in points. This method invokes native code.
	 *
	 * @param codePoint Code point of the character being measured.
	 * @param fontName Name of the font.
	 * @param sizePoints Font size in points.
	 * @param style Stores values of font styles, such as Bold and Italic, in raw form.
	 * @param truncateFontHeight If true, the original font height is rounded down to the next integer value.
	 * @return Character width in points.
	 */
	private float charWidth(int codePoint, String fontName, float sizePoints, int style, boolean truncateFontHeight)
	{
		CharWidthCache cache = getCharWidthCache(fontName, sizePoints, style, truncateFontHeight);
		return charWidthCached(codePoint, cache, truncateFontHeight);
	}

	/**
	 * Calculates the text in points. This method invokes native code.
	 *
	 * @param text Text to measure
	 * @param charWidthCache Cache of character sizes for the desired font.
	 * @return Text width in points.
	 */
	private float textWidthCached(String text, CharWidthCache charWidthCache)
	{
        // Sums cached widths until the first miss. From there, the rest of the text, starting at
        // it.getIndex(), is measured in one pass by textWidthUncached.
        int rawWidth = 0;
		CodePointIterator it = new CodePointIterator(text);

		while (it.hasNext())
		{
			int charCode = it.nextCodePoint();
			int cachedCharWidth = charWidthCache.getCachedWidth(charCode);

			if (cachedCharWidth == 0)
			{
				// The cached information is not complete, have to do a full text scan including uncached chars.
				rawWidth += textWidthUncached(text.substring(it.currentIndex()), charWidthCache);
				// The remainder has already been fully measured, so the loop must stop here to
				// avoid counting characters twice.
				break;
			}
			else
			{
				rawWidth += cachedCharWidth;
			}
		}

		// Convert from raw points to actual points
		return toPoints(rawWidth);
	}

	private float textWidthUncached(String text, CharWidthCache charWidthCache)
	{
		int rawWidth = 0;
		synchronized (lock)
		{
			// Misses are collected so that a single native call can measure them all.
			IntList2 uncachedList = new IntList2();

			CodePointIterator it = new CodePointIterator(text);

			while (it.hasNext())
			{
				int charCode = it.nextCodePoint();

				int cachedCharWidth = charWidthCache.getCachedWidth(charCode);

				// Characters outside 32 to 126 always land here. Repeats are added once per
				// occurrence, so each occurrence is measured and summed.
				if (cachedCharWidth == 0)
				{
					// Add to list of chars that must still be measured
					uncachedList.add(charCode);
				}
				else
				{
					// Add width to cumulative total
					rawWidth += cachedCharWidth;
				}
			}

			if (uncachedList.getCount() == 1)
			{
				// Use overload that measures single char
				int onlyChar = uncachedList.get(0);

				int width = printerApi.getCharWidthPoints(onlyChar, charWidthCache.key.fontName,
					charWidthCache.key.sizePoints, charWidthCache.key.fontStyle,
				        getPitchAndFamily(charWidthCache.key.fontName), charWidthCache.key.truncateFontHeight);

				rawWidth += width;
				charWidthCache.putWidth(onlyChar, width);
			}
			else if (uncachedList.getCount() > 1)
			{
				int[] uncachedCharCodes = uncachedList.toArray();

				int[] uncachedWidths = printerApi.getCharWidthsPoints(uncachedCharCodes, charWidthCache.key.fontName,
					charWidthCache.key.sizePoints, charWidthCache.key.fontStyle,
					getPitchAndFamily(charWidthCache.key.fontName), charWidthCache.key.truncateFontHeight);

				// Widths are paired with codes by index below, so the arrays must be the same
				// length.
				if (uncachedCharCodes.length != uncachedWidths.length)
				{
					throw new IllegalStateException("Cannot happen");
				}

				for (int i = 0; i < uncachedCharCodes.length; i++)
				{
					int charCode = uncachedCharCodes[i];
					int width = uncachedWidths[i];

					charWidthCache.putWidth(charCode, width);
                    rawWidth += width;
				}
			}

			// Returns raw device units; textWidthCached converts the total to points.
			return rawWidth;
		}
	}

	/**
	 * Calculates the text in points. This method invokes native code.
	 *
	 * @param text Text to measure
	 * @param fontName Name of the font.
	 * @param fontSize Font size in points.
	 * @param fontStyle Stores values of font styles, such as Bold and Italic, in raw form.
	 * @param truncateFontHeight If true, the original font height is rounded down to the next integer value.
	 * @return Text width in points.
	 */
	private float textWidth(String text, String fontName, float fontSize, int fontStyle, boolean truncateFontHeight)
	{
		CharWidthCache cache = getCharWidthCache(fontName, fontSize, fontStyle, truncateFontHeight);

		// Despite the name, this value is already in points.
		return textWidthCached(text, cache);
	}

	private float toPoints(double rawPoints)
	{
		// Converts device units to points; for example, 600 units at 600 DPI gives 72 points.
		return (float)((rawPoints / dpiY) * 72);
	}

	private void initPrinter()
	{
		try
		{
			// Set PrinterApi instance
			printerApi = new PrinterApi();
			available = printerApi.isAvailable();
			dpiY = printerApi.getDpiY();
		}
		catch (Throwable e)
		{
			// Cannot use printer metrics.
			available = false;
			printerApi = null;
			Log.error(e);
		}
	}

	private boolean hasFontEntry(String fontName)
	{
		// The map is null when no printer was available at construction.
		if (fontPitchAndFamily != null)
			return fontPitchAndFamily.containsKey(fontName);
		else
			return false;
	}

	private Map<String, Byte> getFontsPitchAndFamily()
	{
		if (!available)
			return null;
		else
			return printerApi.getFontPitchAndFamily();
	}

	/**
	 * Null when the printer was unavailable; hasFontEntry treats that as "no fonts".
	 */
	private final Map<String, Byte> fontPitchAndFamily;
	/**
	 * Native printer API.
	 */
	private PrinterApi printerApi;

	/**
	 * Stores status of printer API.
	 * If there any printers available, this property is set to <c>true</c>.
	 */
	private static volatile boolean available;

	/**
	 * This object must be used as a lock when the printer API is being called.
	 */
	private final static Object lock = new Object();

	/**
	 * Each instance keeps its own caches, keyed by name, size, style and truncation flag.
	 */
	private final Map<FontKey, CharWidthCache> charWidthCaches = new ConcurrentHashMap<FontKey, CharWidthCache>();

	/**
	 * Provides font metrics implemented using the Windows printer API.
	 */
	public class PrinterFontMetrics
		implements FontMetrics
	{
		/**
		 * Creates new font metrics object.
		 *
		 * @param owner Metrics service that owns this instance.
		 * @param fontName Font family.
		 * @param style Font style in raw form.
		 * @param ascent Ascent of the font, in points.
		 * @param descent Descent of the font, in points.
		 * @param lineSpacing Line spacing, in points.
		 * @param truncateFontHeight If true, then the font height is truncated to integral point values.
		 */
		PrinterFontMetrics(PrinterMetrics owner, String fontName, int style, float ascent, float descent, float lineSpacing, boolean truncateFontHeight)
		{
			this.owner = owner;
			this.fontName = fontName;
			this.fontStyle = style;
			setAscentPoints(ascent);
			setDescentPoints(descent);
			setLineSpacingPoints(lineSpacing);
			// The raw ascent and descent receive the same point values as the plain ascent and
			// descent.
			setAscentRawPoints(ascent);
			setDescentRawPoints(descent);
			this.truncateFontHeight = truncateFontHeight;
		}

		/**
		 * Returns a width of a character for font size in points.
		 */
		@Override
		public float getCharWidthPoints(int c, float fontSize)
		{
			return owner.charWidth(c, fontName, fontSize, fontStyle, truncateFontHeight);
		}


		/**
		 * Returns a width of a character for font size in raw points.
		 * For the printer API this is the same value as CharWidthPoints.
		 */
		@Override
		public float getRawCharWidthPoints(int c, float sizePoints)
		{
			return getCharWidthPoints(c, sizePoints);
		}


		/**
		 * Returns a width of a text for font size in points.
		 */
		@Override
		public float getTextWidthPoints(String str, float fontSize)
		{
			return owner.textWidth(str, fontName, fontSize, fontStyle, truncateFontHeight);
		}

		/**
		 * Ascent of the font, in points. Points above the baseline.
		 */
		@Override
		public float getAscentPoints()
		{
			return ascentPoints;
		}

		/**
		 * Sets the ascent of the font, in points.
		 */
		@Override
		public void setAscentPoints(float value)
		{
			ascentPoints = value;
		}

		private float ascentPoints;

		/**
		 * Descent of the font, in points. Points below the baseline.
		 */
		@Override
		public float getDescentPoints()
		{
			return descentPoints;
		}

		/**
		 * Sets the descent of the font, in points.
		 */
		@Override
		public void setDescentPoints(float value)
		{
			descentPoints = value;
		}

		private float descentPoints;

		/**
		 * Raw ascent of the font, in points. Points above the baseline.
		 */
		@Override
		public float getAscentRawPoints()
		{
			return ascentRawPoints;
		}

		/**
		 * Sets the raw ascent of the font, in points.
		 */
		public void setAscentRawPoints(float value)
		{
			ascentRawPoints = value;
		}

		private float ascentRawPoints;

		/**
		 * Raw descent of the font, in points. Points below the baseline.
		 */
		@Override
		public float getDescentRawPoints()
		{
			return descentRawPoints;
		}

		/**
		 * Sets the raw descent of the font, in points.
		 */
		public void setDescentRawPoints(float value)
		{
			descentRawPoints = value;
		}

		private float descentRawPoints;

		/**
		 * Returns distance between two consecutive lines of text, in points.
		 */
		@Override
		public float getLineSpacingPoints()
		{
			return lineSpacingPoints;
		}

		/**
		 * Sets the line spacing, in points.
		 */
		@Override
		public void setLineSpacingPoints(float value)
		{
			lineSpacingPoints = value;
		}

		private float lineSpacingPoints;

		/**
		 * Metrics service that owns this instance.
		 */
		private final PrinterMetrics owner;
		/**
		 * Font family.
		 */
		private final String fontName;
		/**
		 * Font style. Stores values of font styles, such as Bold and Italic, in raw form.
		 */
		private final int fontStyle;
		private final boolean truncateFontHeight;
	}

	/**
	 * Stores cached widths of characters from 32 to 126. The other characters are measured directly using the API.
	 */
	final class CharWidthCache
	{
		CharWidthCache(FontKey key)
		{
			this.key = key;
		}

		/**
		 * Returns cached width of the given character. If the character is not in cache, 0 is returned.
		 */
		final int getCachedWidth(int charCode)
		{
			// Printable ASCII maps to 95 slots; for example, 'A' (65) lands in slot 33. All other
			// codes report 0, meaning not cached.
			if (charCode >= 32 && charCode <= 126)
			{
				return widths[charCode - 32];
			}

			return 0;
		}

		/**
		 * Saves the specified character width in the cache.
		 */
		final void putWidth(int charCode, int rawWidth)
		{
			// Codes outside the range are silently dropped.
			if (32 <= charCode && charCode <= 126)
			{
				widths[charCode - 32] = rawWidth;
			}
		}

		/**
		 * Describes font properties for caching.
		 */
		private final FontKey key;
		/**
		 * Holds cached widths for specific size and style of font.
		 */
		private int[] widths = new int[95];
	}

	/**
	 * Defines properties of the font for caching.
	 */
	final class FontKey
	{
		FontKey(String name, float size, int fontStyle, boolean truncateFontHeight)
		{
			this.fontName = name;
			this.sizePoints = size;
			this.fontStyle = fontStyle;
			this.truncateFontHeight = truncateFontHeight;
		}

		@Override
		public final int hashCode()
		{
			// Only the name, size, style and truncation flag are taken into account
			return fontName.hashCode() ^ (int)(sizePoints * 32771) ^ fontStyle ^ BooleanHasher.hash(truncateFontHeight);
		}

		@Override
		public final boolean equals(Object obj)
		{
			// Also false for null.
			if (!(obj instanceof FontKey)) return false;

			FontKey other = (FontKey)obj;

			// Only the name, size, style and truncation flag are taken into account
			return other.sizePoints == sizePoints && other.fontStyle == fontStyle && fontName.equals(other.fontName) &&
					other.truncateFontHeight == truncateFontHeight;
		}

		/**
		 * Font name.
		 */
		private final String fontName;
		/**
		 * Font size in points.
		 */
		private final float sizePoints;

		/**
		 * Font style. Stores values of font styles, such as Bold and Italic, in raw form.
		 */
		private final int fontStyle;
		private final boolean truncateFontHeight;
	}
}
