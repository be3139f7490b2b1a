package com.drarorel.tika.asp.words.internal;

/**
 * Plays back the records of a metafile that set drawing properties (pens, brushes, fonts and the
 * like) for the render context it belongs to; the context owns one instance, as it owns one of
 * each of its other renderers.
 */
final class PropertyRenderer
{
	public PropertyRenderer(RenderContext context)
	{
		this.context = context;
	}

	/**
	 * The render context this renderer belongs to: its decoder, data reader and unit converter.
	 */
	public final RenderContext getContext()
	{
		return context;
	}

	private final RenderContext context;
}
