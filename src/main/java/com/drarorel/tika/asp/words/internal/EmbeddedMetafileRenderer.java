/*
 * Renders a metafile decoder and, when the options allow it, uses a second metafile embedded in it
 * instead. The embedded bytes are rendered by their own renderer, and its canvas transform is
 * extended so the embedded image's bounds map onto the outer image's bounds. Otherwise rendering
 * goes through the base class, whose fallback paints the image as a fill over its own bounds.
 */
package com.drarorel.tika.asp.words.internal;

final class EmbeddedMetafileRenderer extends MetafileRendererBase {

	public EmbeddedMetafileRenderer(ImageDecoder decoder, ReaderContext context) {
		super(decoder, context);
	}

	@Override
	public final DrawCanvas render(RenderOptions options) throws Exception {
		byte[] embeddedMf;
		// Extraction runs only when the option is on, because the && short-circuits before the
		// assignment.
		if (options.getUseEmfEmbeddedToWmf() && (embeddedMf = ImageStreamReader.extractEmbedded(getDecoder())) != null)
		{
			MetafileRendererBase renderer = createRenderer(embeddedMf, context);
			DrawCanvas layure = renderer.render(options);
			adjustTransform(layure, renderer.getDecoder());
			return layure;
		}

		return super.render(options);
	}

	private void adjustTransform(DrawCanvas layure, ImageDecoder extractedImageDecoder) {
		if (layure.getTransform() == null)
			layure.setTransform(new Transform());

		// Maps the embedded image's bounds onto this decoder's bounds and combines that with the
		// canvas transform, which is created first if the canvas had none.
		Transform scaleTransform = Transform.fromRects(RectF.fromRect(extractedImageDecoder.getBounds()),
				RectF.fromRect(getDecoder().getBounds()));
		layure.getTransform().multiply(scaleTransform, 1);
	}

	@Override
	protected final DrawCanvas renderFallback(RenderOptions options) throws Exception {
		BorderFill imageFill;
		imageFill = new BorderFill(getDecoder(), context);
		// Renders the image as a fill within its own bounds.
		return imageFill.render(getDecoder().getBounds(), options.getEmulateRasterOperations());
	}

}
