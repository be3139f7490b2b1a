package tika.words;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

/**
 * Stores the size, paper tray and orientation of a page. Sizes are specified
 * in points.
 */
public class PageInfo
{
	// Width and height packed into one long; the width is in the low 32 bits.
	private long sizeRaw = 0;

	private int paperTray;

	private boolean landscape;

	/**
	 * The page's element must be a PageSetupHolder, or the casts throw ClassCastException.
	 */
	PageInfo(BalloonPlacer page) throws Exception
	{
		sizeRaw = PackedFloatPair.packFloats(page.getWidth(),
				page.getHeight());
		paperTray = ((PageSetupHolder) page.element).getPaperTray();
		landscape = ((PageSetupHolder) page.element).isLandscape();
	}
	
	/**
	 * The size argument uses the same packed layout as sizeRaw, so values from getSizeRaw can be
	 * passed back here.
	 */
	PageInfo(long size, int tray)
	{
		sizeRaw = size;
		paperTray = tray;
		// Landscape is derived rather than stored: it is true only when width exceeds height. For
		// example, 842 x 595 gives true, 595 x 842 gives false, and a square page gives false.
		landscape = Float.intBitsToFloat((int) size) > PackedFloatPair.unpackY(size);
	}

	/**
	 * Returns page size converted to pixels using the specified scale and DPI.
	 * 
	 * @param scale
	 *            The scale factor.
	 * 
	 * @param dpi
	 *            Resolution used for both directions, in dots per inch.
	 * 
	 * @return Instance of Dimension structure.
	 */
	public Dimension getSizeInPixels(float scale, float dpi)
	{
		// The same dpi is used for both axes; use the three-argument overload for differing
		// resolutions.
		return CharUtils.toDimension(toPixelSize(scale, dpi, dpi));
	}

	private long toPixelSize(float scaleFactor, float horizontalResolution,
			float verticalResolution)
	{
		return CollectionUtil.scalePacked(sizeRaw, scaleFactor,
				horizontalResolution, verticalResolution);
	}

	/**
	 * Returns page size converted to pixels using the specified scale and DPI.
	 * 
	 * @param scaleFactor
	 *            The scale factor.
	 * 
	 * @param horizontalResolution
	 *            Horizontal resolution, expressed in dots per inch.
	 * 
	 * @param verticalResolution
	 *            Vertical resolution, expressed in dots per inch.
	 * 
	 * @return Instance of Dimension structure.
	 */
	public Dimension getSizeInPixels(float scaleFactor,
			float horizontalResolution, float verticalResolution)
	{
		return CharUtils.toDimension(toPixelSize(scaleFactor,
				horizontalResolution, verticalResolution));
	}

	/**
	 * Returns a PaperSize value of the current page.
	 * 
	 * @return Current page size.
	 */
	public int getPaperSize()
	{
		// Width and height are rounded to whole points before the lookup, so sizes that differ
		// only by a fraction of a point map to the same paper size.
		return StyleUtils.detectPaperSize(
				CollectionUtil.roundToInt(Float.intBitsToFloat((int) sizeRaw)),
				CollectionUtil.roundToInt(PackedFloatPair.unpackY(sizeRaw)),
				landscape);
	}

	/**
	 * Returns page width in points.
	 * 
	 * @return Current page width in points.
	 */
	public float getWidthInPoints()
	{
		return Float.intBitsToFloat((int) sizeRaw);
	}

	/**
	 * Returns page height in points.
	 * 
	 * @return Current page height in points.
	 */
	public float getHeightInPoints()
	{
		return PackedFloatPair.unpackY(sizeRaw);
	}

	/**
	 * Returns the packed width/height pair unchanged, with no conversion to pixels.
	 */
	final long getSizeRaw()
	{
		return sizeRaw;
	}

	/**
	 * Returns the size of the page in points.
	 * 
	 * @return A value representing the size of the page.
	 */
	public Point2D.Float getSizeInPoints()
	{
		return PackedFloatPair.unpackPoint(sizeRaw);
	}

	/**
	 * Returns the paper tray number of the current page.
	 * 
	 * @return The tray number.
	 */
	public int getPaperTray()
	{
		return paperTray;
	}

	/**
	 * Returns a boolean value indicating whether the page is in landscape
	 * orientation.
	 * 
	 * @return Is page in landscape orientation.
	 */
	public boolean getLandscape()
	{
		return landscape;
	}
}
