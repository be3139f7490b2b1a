package tika.words;

// Shape image encoder.
abstract class ImageEncoder2
{
	/**
	 * Subclasses turn a byte range of an image in node into an output string, using saver.
	 */
	protected ImageEncoder2(ShapeBase node, CallbackImageSaver saver)
	{
		this.node = node;
		this.saver = saver;
	}

	// Encodes image.
	abstract String encode(byte[] imageBytes, int bytesOffset, int bytesLength, int blockSize, boolean imageAvailable) throws Exception;

	// Shape that contains the image being encoded.
	protected ShapeBase node;

	// Saving strategy used by encoder.
	protected CallbackImageSaver saver;
}
