/*
 * Turns raw pixel bytes into an encoded bitmap and picks a decoder from the pixel map. At 16 bits
 * per pixel it reads direct color components; at any other depth it reads palette indices and
 * looks them up in the color table. Each decoder fills a bitmap of the pixel map's size one pixel
 * at a time and encodes it into a byte buffer. The bitmap is disposed in a finally block.
 */
package tika.words.internal;

final class PixData {

	PixData(PixMap pixMap, ColorTable colorTable) {
		this.pixMap = pixMap;
		this.colorTable = colorTable;
	}

	final byte[] render(RenderContext renderContext) throws Exception {
		// Without data, decoding is skipped entirely.
		if (this.data == null) {
			return EndRecordLocator.emptyBytes();
		}

		if (this.pixMap.getBitsPerPixel() == 16) {
			return this.renderByComponents(renderContext);
		} else {
			return this.renderIndexed();
		}
	}

	private byte[] renderByComponents(RenderContext renderContext) throws Exception {
		// Five bits per component selects the packed 16-bit decoder and eight selects the planar
		// one; any other size returns the same result as missing data.
		if (this.pixMap.getBitsPerComponent() == 5) {
			return this.render16Bit();
		} else if (this.pixMap.getBitsPerComponent() == 8) {
			return this.render32Bit();
		}

		final String message = "Unexpected component size, image will not be rendered.";
		int zero = 0;
		RenderContext contextCopy = renderContext;
		return EndRecordLocator.emptyBytes();
	}

	private byte[] render32Bit() throws Exception {
		byte[] result;

		Rect2 bounds = new Rect2(0, 0, (int) this.pixMap.getSize().getWidth(),
				(int) this.pixMap.getSize().getHeight());
		Bitmap bitmap = new Bitmap(bounds.getWidth(), bounds.getHeight());

		try {
			ImageWriter writer = bitmap.imageWriter();
			// Alpha defaults to -1, all bits set, and changes only when the data has a separate
			// alpha plane.
			byte a = -1;
			byte b = 0;
			byte g = 0;
			byte r = 0;

			// Each row stores its components as separate planes of row width:
			// an optional alpha plane, then red, green and blue.
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int x = 0;
				for (int pixel = 0; pixel < bitmap.getWidth(); pixel++) {
					// The source offset for row y starts at y * width * componentCount. Red is at
					// that base plus x, green one row width later and blue two widths later. With
					// four components the first plane is alpha, which pushes each color one width
					// further: width 10, y 1 and x 2 give alpha 42, red 52, green 62 and blue 72.
					int srcBase = y * bitmap.getWidth() * this.pixMap.getComponentCount() + x;
					int r0 = y * bitmap.getWidth() * this.pixMap.getComponentCount() + x
							+ bitmap.getWidth();
					int g0 = y * bitmap.getWidth() * this.pixMap.getComponentCount() + x
							+ (bitmap.getWidth() << 1);

					if (this.pixMap.getComponentCount() == 4) {
						a = this.data[y * bitmap.getWidth() * this.pixMap.getComponentCount() + x];
						srcBase += bitmap.getWidth();
						r0 += bitmap.getWidth();
						g0 += bitmap.getWidth();
					}

					b = this.data[g0];
					g = this.data[r0];
					r = this.data[srcBase];

					writer.setPixel(y * bitmap.getWidth() + pixel, a, r, g, b);

					x++;
				}
			}

			ByteBuffer2 output = new ByteBuffer2();
			try {
				bitmap.write(output, 6);
				result = output.toByteArray();
			} finally {
				output.close();
			}
		} finally {
			bitmap.dispose();
		}

		return result;
	}

	private byte[] render16Bit() throws Exception {
		byte[] result;

		Rect2 bounds = new Rect2(0, 0, (int) this.pixMap.getSize().getWidth(),
				(int) this.pixMap.getSize().getHeight());
		Bitmap bitmap = new Bitmap(bounds.getWidth(), bounds.getHeight());

		try {
			ImageWriter writer = bitmap.imageWriter();
			int src = 0;
			int rgb = 0;
			byte a = -1;
			byte r = 0;
			byte g = 0;
			byte b = 0;

			for (int y = 0; y < bitmap.getHeight(); y++) {
				for (int pixel = 0; pixel < bitmap.getWidth(); pixel++) {
					// two bytes per pixel, three 5-bit components
					rgb = Checks.readShort(this.data, src) & 0xFFFF;

					// Red comes from the low five bits, green from bits 5 to 9 and blue from bits
					// 10 to 14; bit 15 is ignored and alpha stays -1.
					r = (byte) scale5To8(rgb & 0x1F);
					g = (byte) scale5To8(rgb >> 5 & 0x1F);
					b = (byte) scale5To8(rgb >> 10 & 0x1F);

					writer.setPixel(y * bitmap.getWidth() + pixel, a, r, g, b);

					src += 2;
				}
			}

			ByteBuffer2 output = new ByteBuffer2();
			try {
				bitmap.write(output, 6);
				result = output.toByteArray();
			} finally {
				output.close();
			}
		} finally {
			bitmap.dispose();
		}

		return result;
	}

	private static byte scale5To8(int value) {
		// Divides by 31, rounds up and multiplies by 255, so 0 maps to 0 and 31 maps to 255.
		double factor = (double) value / 31;

		factor = Math.ceil(factor);
		factor *= 255;

		return (byte) factor;
	}

	private byte[] renderIndexed() throws Exception {
		byte[] result;

		Rect2 bounds = new Rect2(0, 0, (int) this.pixMap.getSize().getWidth(),
				(int) this.pixMap.getSize().getHeight());

		Bitmap bitmap = new Bitmap(bounds.getWidth(), bounds.getHeight());

		try {
			ImageWriter writer = bitmap.imageWriter();
			byte b = 0;
			byte g = 0;
			byte r = 0;
			byte a = 0;

			ColorValue color;
			int position = 0;
			for (int y = 0; y < bitmap.getHeight(); y++) {
				for (int x = 0; x < bitmap.getWidth(); x++) {
					int index = this.readIndex(position);

					color = this.colorTable.getColor(index);

					// The color's first component supplies alpha and the next three supply red,
					// green and blue.
					a = (byte) color.getC0();

					r = (byte) color.getC1();
					g = (byte) color.getC2();
					b = (byte) color.getC3();

					writer.setPixel(y * bitmap.getWidth() + x, a, r, g, b);

					position++;
				}

				// rows are padded to an even number of indices
				if (position % 2 > 0) {
					position++;
				}
			}

			ByteBuffer2 output = new ByteBuffer2();
			try {
				bitmap.write(output, 6);
				result = output.toByteArray();
			} finally {
				output.close();
			}
		} finally {
			bitmap.dispose();
		}

		return result;
	}

	// Indices are packed from the high bits of each byte downwards.
	private int readIndex(int index) {
		// Byte offset and shift come from the index's bit position: with 4 bits per component,
		// index 2 reads the high nibble of byte 1 (shift 4) and index 3 its low nibble (shift 0).
		int position = index * this.pixMap.getBitsPerComponent() / 8;
		int shiftValue = 8 - (index * this.pixMap.getBitsPerComponent() % 8 + this.pixMap
				.getBitsPerComponent());

		byte mask = maskForBits(this.pixMap.getBitsPerComponent());
		int value = this.data[position] & 0xFF;
		return (value & (mask & 0xFF) << shiftValue) >> shiftValue;
	}

	/**
	 * Returns a mask of the low count bits; any size other than 1, 2, 4 or 8 throws.
	 */
	private static byte maskForBits(int count) {
		switch (count) {
		case 1:
			return 1;
		case 2:
			return 3;
		case 4:
			return 15;
		case 8:
			return -1;
		default:
			throw new IllegalArgumentException(
					"Unexpected component size. Size must be 1, 2, 4 or 8.");
		}
	}

	final void setData(byte[] value) {
		this.data = value;
	}

	private ColorTable colorTable;
	private PixMap pixMap;
	private byte[] data;
}
