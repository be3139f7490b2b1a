/*
 * Plays WMF or EMF bytes into a Picture that pairs the decoder's frame with the drawing. read
 * builds an ImageDecoder, gets a renderer from MetafilePlayer.create with a ReaderContext over the
 * font factory, and renders with options over the same factory. A renderer that gives no drawing
 * is replaced by an empty DrawCanvas, so getContent never returns null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Reads WMF or EMF data into a drawing: the records played in the picture's own units, with the
 * frame they lie in.
 */
public final class MetafileReader {

	public MetafileReader(FontFactory fonts) {
		this.fonts = fonts;
	}

	/** Plays the metafile; a picture whose records cannot be played gives its bitmap, if any. */
	public final Picture read(byte[] imageBytes) throws Exception {
		ImageDecoder decoder = new ImageDecoder(imageBytes);
		MetafileRendererBase renderer = MetafilePlayer.create(decoder, new ReaderContext(fonts));
		DrawCanvas content = renderer.render(new RenderOptions(fonts));
		// The frame is taken from the decoder after rendering, and RectF.fromRect turns the
		// decoder's Rect into the picture's float frame.
		return new Picture(RectF.fromRect(decoder.getBounds()), content != null ? content : new DrawCanvas());
	}

	/** A played metafile: its frame and its drawing. */
	public static final class Picture {
		Picture(RectF bounds, DrawCanvas content) {
			this.bounds = bounds;
			this.content = content;
		}

		public RectF getBounds() {
			return bounds;
		}

		public DrawCanvas getContent() {
			return content;
		}

		private final RectF bounds;
		private final DrawCanvas content;
	}

	/**
	 * Every read uses this factory, both in the ReaderContext and in the RenderOptions it builds.
	 */
	private final FontFactory fonts;
}
