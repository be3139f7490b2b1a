/*
 * Holds only a reference to its render context, set once at construction; everything else it needs
 * is reached through getContext().
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The renderer of the shape records of a metafile, one per render context; like the other
 * renderers of the context (ParagraphRenderer, TextRenderer, FieldRenderer) it reaches the parser,
 * the decoder and the output through it.
 */
final class ShapeRenderer
{
	ShapeRenderer(RenderContext context)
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
