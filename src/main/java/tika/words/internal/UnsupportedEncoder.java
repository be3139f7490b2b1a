/*
 * Encoder whose encode2 always throws UnsupportedOperationException; initMetadata keeps the
 * inherited empty behaviour.
 */
package tika.words.internal;

import java.io.IOException;

public final class UnsupportedEncoder extends AbstractEncoder {

	/**
	 * @see AbstractEncoder#encode2(byte[], int, int, int, int[], int)
	 */
	@Override
	public final int encode2(byte[] src,
	    int off,
	    int srcXSize,
	    int srcYSize,
	    int[] colorSpecSamples,
	    int pixelStride) throws IOException {
		throw new UnsupportedOperationException();
	}
}
