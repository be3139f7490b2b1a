package tika.words.internal;

public abstract class AbstractEncoder {

	/**
	 * Stream context the encoded data is written to.
	 */
	protected StreamContext stream;

	/**
	 * Encodes image data.
	 *
	 * @param data
	 *        the (decoded) scan lines to be compressed
	 * @param offset
	 *        starting offset of the (decoded) image data
	 * @param width
	 *        width of the image or area of interest
	 * @param height
	 *        height of the image or area of interest
	 * @param bitsPerSample
	 *        bits per single sample for each sample of a pixel
	 * @param scanlineStride
	 *        number of bytes from the start of one scan line to the start of the next one
	 * @return number of bytes written by the encoder
	 * @exception Exception
	 *            encoding failed
	 */
	public abstract int encode2(byte[] data,
	    int offset,
	    int width,
	    int height,
	    int[] bitsPerSample,
	    int scanlineStride) throws Exception;

	/**
	 * Initializes metadata. Does nothing by default.
	 *
	 * @param tagWriter
	 *        the tag writer for defining the actual metadata
	 */
	public void initMetadata(TagWriter tagWriter) {
	}

	/**
	 * Registers the {@link StreamContext} used for writing encoded data.
	 *
	 * @param streamContext
	 *        the stream context for encoders
	 */
	public final void setStream(StreamContext streamContext) {
		stream = streamContext;
	}
}
