package tika.words.internal;

final class IcoEntry
{

	/** 
	 Initializes a new instance of the IcoEntry class.
	 
	 @param width The width.
	 @param height The height.
	 @param dataSize Size of the data.
	 @param colorCount The color count.
	 @param planes The planes.
	 @param bitCount The bit count.
	 @param image The image.
	*/
	public IcoEntry(int width, int height, int dataSize, int colorCount, int planes, int bitCount, IcoImageData image)
	{
		// Only width and image are stored; height, data size, color count, planes and bit count
		// are dropped.
		this.width = width;
		this.image = image;

	}

	/** 
	 The width of the image.
	*/
	private int width;
	public final int getWidth()
	{
		return width;
	}

	/** 
	 The image.
	*/
	private IcoImageData image;
	public final IcoImageData getImage()
	{
		return image;
	}
}
