/*
 * Reads uncompressed TIFF pixel data for a whole tile, or for just a requested region of it.
 * beginDecode picks the mode. When the region differs from the tile and its left edge is
 * byte-aligned, it saves the four tile fields and overwrites them with the region, so
 * super.beginDecode sees the region. decode then seeks to each region row inside the full tile
 * rows, and endDecode restores the tile fields. The swap lives in instance state, so each
 * beginDecode must be paired with an endDecode.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Decoder for uncompressed data. When the requested region differs from
 * the tile and starts on a byte boundary, only that region is read.
 */
public final class BitPackedPredictorDecoder extends TiffDecoder
{

	@Override
	public final void beginDecode()
	{
		// tot is the bits per pixel, summed over all samples; three 8-bit samples give 24.
		int tot = 0;
		for (int i = 0; i < bitsPerSample.length; ++i)
		{
			tot += bitsPerSample[i];
		}

		// Read the region directly when it differs from the tile and
		// its left edge falls on a byte boundary
		if (!(regionX == tileX && regionY == tileY && regionWidth == tileWidth && regionHeight == tileHeight)
				&& (regionX - tileX) * tot % 8 == 0)
		{
			// Reached, for example, with tot 1 and regionX - tileX of 16, which is two whole
			// bytes; an offset of 3 bits leaves a partial byte and takes the full-tile path.
			swapped = true;
			// remember the tile shape and decode the region instead
			savedTileWidth = tileX;
			// savedTileWidth keeps tileX, savedTileHeight keeps tileY, savedSamplesPerPixel keeps
			// tileWidth and savedRows keeps tileHeight; decode and endDecode use these same
			// pairings.
			savedTileHeight = tileY;
			savedSamplesPerPixel = tileWidth;
			savedRows = tileHeight;
			tileX = regionX;
			tileY = regionY;
			tileWidth = regionWidth;
			tileHeight = regionHeight;
		} else
		{
			swapped = false;
		}
		super.beginDecode();
	}

	@Override
	public final void endDecode()
			throws Exception
	{
		super.endDecode();
		if (swapped)
		{
			tileX = savedTileWidth;
			tileY = savedTileHeight;
			tileWidth = savedSamplesPerPixel;
			tileHeight = savedRows;
			swapped = false;
		}
	}

	@Override
	public final void decode(byte[] buf, int arrayOffset, int padding,
			int elementsPerPixel) throws Exception
	{
		if (swapped)
		{
			// read only the region, skipping the rest of each tile row
			final int getBits = regionWidth * padding;
			// getCount is the bytes in one region row and sampleCount the bytes in one full tile
			// row; tile width 100, region width 40 and padding 8 give 40 and 100, so 60 bytes are
			// skipped per row.
			final int getCount = (getBits + 7) / 8;
			final int sampleBits = savedSamplesPerPixel * padding;
			final int sampleCount = (sampleBits + 7) / 8;
			final int skipBytes = sampleCount - getCount;
			// With sampleCount 100, a region 10 rows below and 16 pixels right of the tile origin
			// at padding 8 starts at dataOffset + 1000 + 16.
			final int offset = dataOffset + (regionY - savedTileHeight) * sampleCount
					+ ((regionX - savedTileWidth) * padding / 8);
			stream.setPosition(offset);
			final int last = regionHeight - 1;
			for (int i = 0; i < regionHeight; i++)
			{
				stream.read(buf, arrayOffset, getCount);
				arrayOffset += elementsPerPixel;
				// Skipping stops after the last row, so the stream never moves past the region's
				// final byte.
				if (i != last)
				{
					stream.setPosition(stream.position() + skipBytes);
				}
			}
		} else
		{
			stream.setPosition(dataOffset); // go to the start of the image data
			int bytesPerColumn = (tileWidth * padding + 7) / 8;
			// bytesPerColumn is the bytes in one tile row; when it equals the destination stride
			// the rows sit back to back in buf.
			if (bytesPerColumn == elementsPerPixel)
			{
				// The rows are contiguous, so read all of them at once.
				dataInput.read(buf, arrayOffset, bytesPerColumn * tileHeight);
			} else
			{
				// Read one row at a time, placing each at its stride.
				for (int i = 0; i < tileHeight; i++)
				{
					dataInput.read(buf, arrayOffset, bytesPerColumn);
					arrayOffset += elementsPerPixel;
				}
			}
		}
	}

	/** whether the tile shape has been replaced by the region's */
	private boolean swapped = false;
	/** saved tile shape while {@link #swapped} is set */
	private int savedTileWidth;
	private int savedTileHeight;
	private int savedSamplesPerPixel;
	private int savedRows;
}
