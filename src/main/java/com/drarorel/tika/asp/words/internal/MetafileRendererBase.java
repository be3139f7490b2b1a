/*
 * Base for metafile renderers, where a subclass supplies only renderFallback. The one-argument
 * render first plays the records through MetafilePlayer and uses the fallback only when playing
 * fails or draws nothing. The two-argument render wraps that drawing in a new canvas whose
 * transform maps the decoder's frame onto a target size. createRenderer opens other metafile bytes
 * with the same context, so nested data is played the same way.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Renders a WMF or EMF picture to a DrawCanvas: the records are played by MetafilePlayer, and a
 * picture whose records cannot be played is drawn by renderFallback instead.
 */
abstract class MetafileRendererBase {

	protected MetafileRendererBase(ImageDecoder decoder, ReaderContext context) {
		this.decoder = decoder;
		this.context = context;
	}

	/** The renderer for other metafile data, read with the same context. */
	protected static MetafileRendererBase createRenderer(byte[] imageBytes, ReaderContext context) throws Exception {
		return MetafilePlayer.create(new ImageDecoder(imageBytes), context);
	}

	public final ImageDecoder getDecoder() {
		return decoder;
	}

	public final ReaderContext getContext() {
		return context;
	}

	/**
	 * The picture in its own units, the frame getDecoder().getBounds() gives. Null when the
	 * records cannot be played and the fallback gives no drawing either.
	 */
	public DrawCanvas render(RenderOptions options) throws Exception {
		DrawCanvas canvas;
		try {
			// Only RuntimeException is caught here, so checked exceptions from the player reach
			// the caller.
			canvas = new MetafilePlayer(decoder, context).play();
		} catch (RuntimeException e) {
			// Damaged or cut records: the picture is drawn the other way.
			canvas = null;
		}
		// A picture that plays to nothing may still hold a bitmap the fallback draws.
		if (canvas == null || canvas.getCount() == 0) {
			DrawCanvas fallback = renderFallback(options);
			// When the fallback is null too, the played canvas is kept as it is, so render can
			// return an empty canvas and not only null.
			if (fallback != null)
				canvas = fallback;
		}
		return canvas;
	}

	/**
	 * The picture scaled from its frame to the size (width and height packed as floats, from
	 * 0, 0). Null when render gives none.
	 */
	public final DrawCanvas render(long size, RenderOptions options) throws Exception {
		DrawCanvas picture = render(options);
		if (picture == null)
			return null;

		Rect bounds = decoder.getBounds();
		DrawCanvas result = new DrawCanvas();
		result.append(picture);
		// The appended picture is placed under a new Transform, and the scale and translate below
		// are applied to that.
		result.setTransform(new Transform());
		// A zero-width or zero-height frame skips the scale so nothing is divided by zero, and
		// only the translation applies. For example, a frame of left 100, top 50, width 200 and
		// height 100 with a size of 400 by 200 gives scale factors 2 and 2, then a translate by
		// -100, -50. The width comes from the low 32 bits of size read as float bits, and the
		// height comes from FloatUtil.unpackY.
		if (bounds.getWidth() != 0 && bounds.getHeight() != 0) {
			// Scale the frame to the size, then move the frame's corner to the origin.
			result.getTransform().scale(Float.intBitsToFloat((int) size) / bounds.getWidth(),
					FloatUtil.unpackY(size) / bounds.getHeight(), 0);
		}
		result.getTransform().translate(-bounds.getLeft(), -bounds.getTop(), 0);
		return result;
	}

	/** The drawing given when the records cannot be played, or null for none. */
	protected abstract DrawCanvas renderFallback(RenderOptions options) throws Exception;

	private final ImageDecoder decoder;
	protected final ReaderContext context;
}
