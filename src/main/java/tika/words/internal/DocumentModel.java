/*
 * Compresses image scan lines with LZW and writes the codes to the output of the stream set by
 * setStream, which must be called before encode2. Horizontal differencing is applied first when
 * the predictor is 2. The returned byte count is how far the stream position moved during the
 * call.
 */
package tika.words.internal;

public final class DocumentModel extends AbstractEncoder {

	private final int predictor;

	@Override
	public final int encode2(byte[] src,
	    int off,
	    int srcXSize,
	    int srcYSize,
	    int[] colorSpecSamples,
	    int scanlineStride) throws Exception {
		final LzwCompressor encoder = new LzwCompressor(stream.getOutput(), 8, true);

		// Determine bits per pixel
		int pixelStride = 0;
		// Sums the bits of every sample to get the bits per pixel. For example, {8,8,8} at width
		// 10 gives 24 bits and an unpadded line of (240+7)/8 = 30 bytes.
		for (int i = 0, max = colorSpecSamples.length; i < max; ++i) {
			pixelStride += colorSpecSamples[i];
		}

		// Determine scanline stride
		int unpaddedScanlineStride = (pixelStride * srcXSize + 7) / 8;

		long startingStreamPos = stream.getPosition();

		// predictor 2 is horizontal differencing
		boolean usepredictor = predictor == 2;
		if (unpaddedScanlineStride == scanlineStride && !usepredictor) {
			encoder.compress(src, off, srcYSize * unpaddedScanlineStride);
		} else {
			byte[] lineCache = (usepredictor ? new byte[unpaddedScanlineStride] : null);
			for (int i = 0; i < srcYSize; ++i) {
				if (usepredictor) {
					System.arraycopy(src, off, lineCache, 0, unpaddedScanlineStride);
					// Walks backward so each subtraction still reads the original byte pixelStride
					// positions earlier. The first pixelStride bytes stay unchanged.
					for (int x = unpaddedScanlineStride - 1; x >= pixelStride; --x) {
						lineCache[x] = (byte) (lineCache[x] - lineCache[x - pixelStride]);
					}
					encoder.compress(lineCache, 0, unpaddedScanlineStride);
				} else {
					encoder.compress(src, off, unpaddedScanlineStride);
				}
				off += scanlineStride; // advance to the next scan line
			}
		}
		encoder.flush();
		return (int) (stream.getPosition() - startingStreamPos);
	}

	/**
	 * Creates an instance of this class.
	 */
	public DocumentModel(int predictor) {
		this.predictor = predictor;
	}
}
