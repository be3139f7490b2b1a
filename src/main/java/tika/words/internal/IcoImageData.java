package tika.words.internal;

/**
 * Keeps only header size, bit count, the color table and both masks; the other constructor
 * arguments are not stored.
 */
final class IcoImageData
{

	/** 
	 Initializes a new instance of the IcoImageData class.
	 
	 @param headerSize Size of the header.
	 @param planes Number of planes.
	 @param bitCount The bit count.
	 @param compression The compression.
	 @param xPixelsPerMeter The x pixels per meter.
	 @param yPixelsPerMeter The y pixels per meter.
	 @param colorsUsed The colors used.
	 @param colorsImportant The important colors.
	 @param colorTable The color table.
	 @param andMask And mask.
	 @param xorMask Xor mask.
	*/
	public IcoImageData(int headerSize, int planes, int bitCount, int compression, int xPixelsPerMeter, int yPixelsPerMeter, int colorsUsed, int colorsImportant, byte[] colorTable, byte[] andMask, byte[] xorMask)
	{
		this.headerSize = headerSize;
		this.bitCount = bitCount;
		// "pixels" holds the color table, so hasNoPixels reports an empty or missing color table.
		pixels = colorTable;
		this.xorMask = xorMask;
		// andMask is null when the header height was not twice the width.
		this.andMask = andMask;

	}

	/** 
	 Determines whether this instance has no image pixels.
	 
	 @return <c> true </c> if this instance has no pixels; otherwise, <c> false </c> .
	*/
	public final boolean hasNoPixels()
	{
		return pixels == null || pixels.length == 0;
	}

	/** 
	 The size of the header.
	*/
	private int headerSize;
	public final int getHeaderSize()
	{
		return headerSize;
	}

	/** 
	 The number of bits per pixel.
	*/
	private int bitCount;
	public final int getBitCount()
	{
		return bitCount;
	}

	/** 
	 The color table.
	*/
	private byte[] pixels;
	public final byte[] getPixels()
	{
		return pixels;
	}

	/** 
	 The xor mask.
	*/
	private byte[] xorMask;
	public final byte[] getXorMask()
	{
		return xorMask;
	}

	/** 
	 The and mask.
	*/
	private byte[] andMask;
	public final byte[] getAndMask()
	{
		return andMask;
	}
}
