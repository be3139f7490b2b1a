package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Floyd-Steinberg error diffusion: the error of a pixel goes 7/16 to the next pixel of its row
 * and 3/16, 5/16 and 1/16 to the pixels below left, below and below right.
 */
final class DefaultTable extends IntegerTable
{
	public DefaultTable() {
		// Two fixed rows of different length: one value, then three.
		super(WEIGHTS);
	}

	/**
	 * The grey level (0-255, given as a byte) at and above which a pixel becomes white.
	 */
	final void setThreshold(byte value) {
		threshold = value & 0xFF;
	}

	/**
	 * A black and white image (one bit per pixel) of a grey image (the first band is read as the
	 * grey level), the rounding error of each pixel spread over its neighbours.
	 */
	final BufferedImage thresholdImage(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		Raster source = image.getRaster();
		int[][] errors = new int[2][width + 2];
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		WritableRaster target = result.getRaster();
		for (int y = 0; y < height; y++) {
			int[] current = errors[y & 1];
			int[] next = errors[(y + 1) & 1];
			java.util.Arrays.fill(next, 0);
			for (int x = 0; x < width; x++) {
				int grey = source.getSample(x, y, 0) + current[x + 1] / 16;
				int value = grey >= threshold ? 255 : 0;
				int error = grey - value;
				target.setSample(x, y, 0, value == 255 ? 1 : 0);
				current[x + 2] += error * WEIGHTS[0][0];
				next[x] += error * WEIGHTS[1][0];
				next[x + 1] += error * WEIGHTS[1][1];
				next[x + 2] += error * WEIGHTS[1][2];
			}
		}
		return result;
	}

	private static final int[][] WEIGHTS = { { 7 }, { 3, 5, 1 } };

	private int threshold = 128;
}
