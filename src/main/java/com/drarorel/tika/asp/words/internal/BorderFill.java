/*
 * Keeps an ImageDecoder and a ReaderContext. render asks the decoder for BMP bytes and, when there
 * are some, builds a canvas with one rectangle shape covering the bounds, filled by an image node
 * stretched over that same rectangle.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Fills an area with the bitmap a picture holds, as an image fill stretched over the area. A
 * metafile only holds one when it does nothing but draw a whole bitmap.
 */
final class BorderFill {

	public BorderFill(ImageDecoder decoder, ReaderContext context) {
		this.decoder = decoder;
		this.context = context;
	}

	/**
	 * A canvas with the bounds filled by the picture's bitmap, or null when the picture holds no
	 * bitmap. With raster operations emulated the bitmap is drawn pixel for pixel, without
	 * smoothing, as the raster operation would copy it.
	 */
	public final DrawCanvas render(Rect bounds, boolean emulateRasterOperations) throws Exception {
		// A null result from the decoder is the only case in which no canvas is built.
		byte[] bitmap = decoder.toBmp();
		if (bitmap == null)
			return null;

		RectF area = RectF.fromRect(bounds);
		// The flag passed here is the inverse of emulateRasterOperations, so smoothing is on only
		// when raster operations are not emulated.
		ImageNode fill = new ImageNode(bitmap, !emulateRasterOperations);
		// The image node and the path use the same RectF, so the bitmap fills exactly the shape's
		// outline.
		fill.setBounds(area);
		ShapeNode node = new ShapeNode(Path.createFromRectangle(area));
		node.setFill(fill);
		DrawCanvas canvas = new DrawCanvas();
		canvas.append(node);
		return canvas;
	}

	public final ReaderContext getContext() {
		return context;
	}

	private final ImageDecoder decoder;
	private final ReaderContext context;
}
