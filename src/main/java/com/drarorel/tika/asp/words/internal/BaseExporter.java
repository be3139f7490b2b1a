/*
 * An abstract base that fixes the decoder and reader context at construction. It tracks a single
 * completion flag, starting false, which a subclass sets from export to stop reading further
 * records.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Base of the exporters that turn the records of a metafile picture into a drawing: it holds the
 * decoder of the picture data and the context it is read with, as MetafileRendererBase does for
 * the renderers. A subclass reads the records in export() and calls setFinished once the drawing
 * is complete; an inline read (ReaderContext.isInline) stops there, before the rest of the
 * records.
 */
abstract class BaseExporter
{
	protected BaseExporter(ImageDecoder decoder, ReaderContext context)
	{
		this.decoder = decoder;
		this.context = context;
	}

	public final ImageDecoder getDecoder()
	{
		return decoder;
	}

	public final ReaderContext getContext()
	{
		return context;
	}

	/** Whether the drawing is complete, so the records left need not be read. */
	protected final boolean isFinished()
	{
		return finished;
	}

	protected final void setFinished(boolean value)
	{
		// The flag can be cleared again, and nothing here resets it between export calls.
		finished = value;
	}

	/** Reads the records of the picture and gives its drawing. */
	protected abstract DrawCanvas export() throws Exception;

	private final ImageDecoder decoder;
	private final ReaderContext context;
	private boolean finished;
}
