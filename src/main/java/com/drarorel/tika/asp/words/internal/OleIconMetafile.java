/*
 * Builds EMF bytes for an OLE icon picture on demand. toBytes reads the ICO directory, picks one
 * image and writes it, then sets up the text state and writes the caption, split and centred in
 * the label area. Splitting and centring both use the same measure, the sum of per-character
 * widths rounded up to whole pixels, so the two always agree. Nothing is cached: each call
 * rebuilds the metafile from the stored icon bytes.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The picture an OLE object shows as an icon: an EMF metafile with the icon image and, below it,
 * the caption of the object in up to two centred lines.
 */
public final class OleIconMetafile
{
	/**
	 * @param iconData    the icon, in the ICO format
	 * @param sourceName  the file the icon was read from, or null
	 * @param displayName the caption under the icon; null or empty gives none
	 * @param fonts       measures the caption
	 */
	public OleIconMetafile(byte[] iconData, String sourceName, String displayName, FontFactory fonts)
	{
		// Only the icon bytes are checked here; the font factory is used whenever a caption is
		// written.
		if (iconData == null)
			throw new NullPointerException("iconData");

		this.iconData = iconData;
		this.sourceName = sourceName;
		this.displayName = displayName;
		this.fonts = fonts;
	}

	/**
	 * The icon is read from an ICO file.
	 */
	public OleIconMetafile(String iconFileName, String displayName, FontFactory fonts) throws Exception
	{
		// The file name also becomes the source name that getSourceName reports.
		this(Files.readAllBytes(Paths.get(iconFileName)), iconFileName, displayName, fonts);
	}

	/** The file the icon was read from, or null. */
	public String getSourceName()
	{
		return sourceName;
	}

	/**
	 * Writes the metafile: the icon image, then the caption lines in the label font.
	 */
	public byte[] toBytes() throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		EmfIconWriter emf = new EmfIconWriter(new LittleEndianWriter(buffer));
		emf.writeHeader();

		// When no entry has a usable bitmap, selectIcon gives null and the metafile carries no
		// picture, only the caption if there is one.
		IcoEntry icon = selectIcon(new IcoDirectoryReader(new BinaryReader(new ByteBuffer2(iconData))).readEntries());
		if (icon != null)
		{
			// Icons with an alpha channel are blended; the others are drawn through their mask.
			if (icon.getImage().getBitsPerPixel() == 32)
				emf.writeBitmap(icon);
			else
				emf.writeMaskedBitmap(icon, false);
		}

		if (displayName != null && displayName.length() != 0)
		{
			// The text state is set once, before the font is written and selected, and holds for
			// both caption lines.
			emf.setBackgroundMode(1);
			emf.setBackgroundColor(0x00FFFFFF);
			emf.setTextColor(0);
			emf.writeFont(LABEL_FONT);
			// Object 1 is selected before the lines and deleted after them, so any further text
			// must be written between these calls.
			emf.selectObject(1);

			ScaledFont font = fonts.createGlyphs(NodeUtils.getFontName(LABEL_FONT), LABEL_FONT_SIZE, 0);
			String[] lines = splitCaption(displayName, font);
			// The flag is true for the first line only; the second line is written only when the
			// caption was split.
			emf.writeText(lines[0], leftOffset(lines[0], font), true, font);
			if (lines[1] != null)
				emf.writeText(lines[1], leftOffset(lines[1], font), false, font);

			emf.deleteObject(1);
		}

		emf.finish();
		return buffer.toByteArray();
	}

	/**
	 * The image closest to the 32 by 32 pixels an OLE icon is shown at; entries without a bitmap
	 * (PNG compressed ones) are passed over.
	 */
	private static IcoEntry selectIcon(ArrayList<IcoEntry> entries)
	{
		IcoEntry best = null;
		for (IcoEntry entry : entries)
		{
			if (entry.getImage() == null)
				continue;

			// Strict less-than keeps the earliest of equally close entries: widths 16, 48 and 32
			// select the 32, while 16 and 48 alone select the 16 because it comes first.
			if (best == null || Math.abs(entry.getWidth() - ICON_SIZE) < Math.abs(best.getWidth() - ICON_SIZE))
				best = entry;
		}

		return best;
	}

	/**
	 * The caption in at most two lines that each fit the label width: the first line takes as
	 * many characters as fit (broken after a space when there is one), the second the rest, cut
	 * with an ellipsis when it is still too long.
	 */
	private static String[] splitCaption(String caption, ScaledFont font)
	{
		// A caption whose whole width is at most 101 pixels stays on one line.
		if (textWidth(caption, font) <= LABEL_WIDTH)
			return new String[] { caption, null };

		int end = 0;
		// After this loop, end is the number of leading characters that fit; each step remeasures
		// the whole prefix.
		while (end < caption.length() && textWidth(caption.substring(0, end + 1), font) <= LABEL_WIDTH)
			end++;

		// The break goes after the last space at or before the first character that did not fit; a
		// space at index 0 is ignored because it would leave an empty first line.
		int space = caption.lastIndexOf(' ', end);
		if (space > 0)
			end = space + 1;
		// At least one character goes to the first line, even when the first character alone is
		// wider than the label.
		end = Math.max(1, end);

		String first = caption.substring(0, end).trim();
		String second = caption.substring(end).trim();
		if (textWidth(second, font) > LABEL_WIDTH)
		{
			// Characters are removed from the end until the text plus the ellipsis fits; if none
			// fit, the line is the ellipsis alone.
			while (second.length() > 0 && textWidth(second + ELLIPSIS, font) > LABEL_WIDTH)
				second = second.substring(0, second.length() - 1);
			second = second + ELLIPSIS;
		}

		// An empty remainder, such as one left after trailing spaces are trimmed, means a single
		// line.
		return new String[] { first, second.length() == 0 ? null : second };
	}

	/** The left edge of a centred line, in pixels. */
	private static int leftOffset(String line, ScaledFont font)
	{
		// Integer halving centres the line: a 61-pixel line starts at 20, and a line wider than
		// the label starts at 0.
		return Math.max(0, (LABEL_WIDTH - textWidth(line, font)) / 2);
	}

	/** The width of the text in whole pixels, as the metafile's character widths add up. */
	private static int textWidth(String text, ScaledFont font)
	{
		int width = 0;
		for (int i = 0; i < text.length(); i++)
			width += (int) Math.ceil(NodeUtils.pointToPixel(font.getCharWidthPoints(text.charAt(i))));
		return width;
	}

	private static final int ICON_SIZE = 32;
	/** The width of the label area of the metafile, in pixels. */
	private static final int LABEL_WIDTH = 101;
	/** The label font of the metafile (see EmfIconWriter.writeFont). */
	private static final int LABEL_FONT = 0;
	private static final float LABEL_FONT_SIZE = 8.0f;
	private static final String ELLIPSIS = "...";

	private final byte[] iconData;
	private final String sourceName;
	private final String displayName;
	private final FontFactory fonts;
}
