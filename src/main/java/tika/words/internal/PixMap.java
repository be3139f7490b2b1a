/*
 * Mutable holder for a pixel map's description: size rectangle, bits per pixel, bits per
 * component, component count, layout, sample depth and format code. Pixel data rendering uses the
 * size, bits per pixel, bits per component and component count to pick a decoder and walk the
 * bytes. Those four must therefore be set before rendering.
 */
package tika.words.internal;

final class PixMap {

	final int getFormat() {
		return this.format;
	}

	final void setFormat(int format) {
		this.format = format;
	}

	final Rect getSize() {
		return this.size;
	}

	final void setSize(Rect size) {
		this.size = size;
	}

	final int getSampleDepth() {
		return this.sampleDepth;
	}

	final void setSampleDepth(int sampleDepth) {
		this.sampleDepth = sampleDepth;
	}

	final int getBitsPerPixel() {
		return this.bitsPerPixel;
	}

	final void setBitsPerPixel(int bitsPerPixel) {
		this.bitsPerPixel = bitsPerPixel;
	}

	final int getLayout() {
		return this.layout;
	}

	final void setLayout(int layout) {
		this.layout = layout;
	}

	final int getComponentCount() {
		return this.componentCount;
	}

	final void setComponentCount(int componentCount) {
		this.componentCount = componentCount;
	}

	final int getBitsPerComponent() {
		return this.bitsPerComponent;
	}

	final void setBitsPerComponent(int bitsPerComponent) {
		this.bitsPerComponent = bitsPerComponent;
	}

	private int bitsPerComponent;
	private int componentCount;
	private int layout;
	private int bitsPerPixel;
	private int sampleDepth;
	private Rect size;
	private int format;
}
