/*
 * Encoder that only adjusts metadata through the tag writer, while its encode2 always throws
 * UnsupportedOperationException.
 */
package tika.words.internal;

public final class MetadataOnlyEncoder extends AbstractEncoder {

	/**
	 * @see AbstractEncoder#initMetadata(TagWriter)
	 */
	@Override
	public final void initMetadata(TagWriter tagWriter) {
		super.initMetadata(tagWriter);
		tagWriter.setReference(null);
		tagWriter.setSampleTable(new char[] {});

		tagWriter.setSampleMode(3);

		int extraSamplesMode;
		// Mode 1 clears subsampling, extra values and offset tables. Modes 3 and 4 set 2x2
		// subsampling with empty extra values and offset tables. Other modes leave these
		// untouched.
		if ((extraSamplesMode = tagWriter.getExtraSamplesMode()) == 1) {
			tagWriter.setSubsampling((char[]) null);
			tagWriter.setExtraValues(null);
			tagWriter.setOffsetTables(null);
		}

		if (extraSamplesMode == 3 || extraSamplesMode == 4) {
			tagWriter.setSubsampling(new char[] {2, 2});
			tagWriter.setExtraValues(new char[] {});
			tagWriter.setOffsetTables(new long[][] {});
		}
	}

	/**
	 * @see AbstractEncoder#encode2(byte[], int, int, int, int[], int)
	 */
	@Override
	public final int encode2(byte[] src,
	    int off,
	    int srcXSize,
	    int srcYSize,
	    int[] colorSpecSamples,
	    int pixelStride) {
		throw new UnsupportedOperationException("Use int encode(Bitmap raster, int off, int width, int height, int[] bitsPerSample, int scanlineStride) method");
	}
}
