/*
 * Converts an 8-bit indexed image to a 1-bit image by thresholding each pixel and passing the
 * rounding error to distribute, which subclasses define. thresholdImage walks the pixels row by
 * row and writes a set bit for each pixel at or above the threshold. As it goes, it rewrites the
 * source bytes to 0 or 255, so the input image is changed. The row, column, width, height and
 * stride fields hold the current position, so distribute can read it.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;

abstract class ThresholdFilter {
	public final BufferedImage thresholdImage(BufferedImage image) {
		int rawFormat = image.getType();
		checkFormat(rawFormat);
		readDimensions(image);
		Raster raster = image.getRaster();
		DataBuffer buffer = raster.getDataBuffer();
		DataBufferByte byteBuffer = (DataBufferByte) buffer;
		byte[] data = byteBuffer.getData();
		int width = image.getWidth();
		int height = image.getHeight();
		// Type 12 is BufferedImage.TYPE_BYTE_BINARY, a packed 1-bit image.
		BufferedImage localBitmap = new BufferedImage(width, height, 12);
		Raster localBitmapData = localBitmap.getRaster();
		DataBuffer localDataBuffer = localBitmapData.getDataBuffer();
		DataBufferByte byteBybeBuffer2 = (DataBufferByte) localDataBuffer;
		byte[] bitmapData = byteBybeBuffer2.getData();
		BitWriter writer = new BitWriter(bitmapData);
		int i = 0;
		// Bytes per row of the 1-bit output image.
		int writerWidth = (int) Math.ceil(((double) this.width) / 8);
		this.row = 0;
		while (true) {
			if (this.row >= this.height) {
				return localBitmap;
			}

			// Each output row starts on a byte boundary. For example, width 10 gives 2 bytes per
			// row, so row 3 starts at byte 6.
			writer.setPosition(this.row * writerWidth);
			this.column = 0;
			while (true) {
				if (this.column >= this.width) {
					break;
				}

				this.processPixel(data, writer, i);
				this.column = this.column + 1;
				i = i + 1;
			}

			this.row = this.row + 1;
		}
	}

	private static void checkFormat(int rawFormat) {
		if (rawFormat != ThresholdFilter.FORMAT) {
			throw new IllegalStateException("Unsupported pixel format");
		}

	}

	private void readDimensions(BufferedImage image) {
		this.width = image.getWidth();
		this.height = image.getHeight();
		this.stride = this.width;
	}

	private void processPixel(byte[] data, BitWriter writer, int index) {
		byte pixelValue = data[index];
		// Masking yields an unsigned value from 0 to 255; the default threshold of -128 masks to
		// 128.
		int v = 255 & pixelValue;
		int num3;
		int num2 = v;
		if (((num2 >= (255 & this.threshold)) == true) ? true : false) {
			data[index] = ((byte) 255);
			// White pixels carry a negative error. For example, 200 becomes 255 with error -55,
			// while 100 becomes 0 with error 100.
			num3 = num2 - 255;
		} else {
			data[index] = ((byte) 0);
			num3 = num2;
		}

		if ((data[index] == ((byte) 255)) == true) {
			writer.writeOne();
		}

		writer.advance();
		// Hand the quantisation error on to the neighbouring pixels.
		this.distribute(num3, data, index);
	}

	protected abstract void distribute(int errorValue, byte[] data, int index);

	public final void setThreshold(byte value2) {
		this.threshold = value2;
	}

	private byte threshold = -128;
	protected int width;
	protected int height;
	protected int stride;
	protected int column;
	protected int row;

	private static final int FORMAT = BufferedImage.TYPE_BYTE_INDEXED;
}
