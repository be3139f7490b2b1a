/*
 * Holds only the RenderContext it was built with; the context cannot be replaced after
 * construction.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The renderer of the field records of a metafile, one per render context (RenderContext
 * builds it beside its paragraph, text, shape and property renderers); like them it reaches the
 * parser, the decoder and the output through the context.
 */
final class FieldRenderer
{
	FieldRenderer(RenderContext context)
	{
		this.context = context;
	}

	/** The render context this renderer belongs to. */
	final RenderContext getContext()
	{
		return context;
	}

	private final RenderContext context;
}
