package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteStreamProcessor;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;

/**
 * Forwards image, color and shape callbacks to a {@link TableRenderer}.
 */
final class DelegatingHandler extends ByteStreamProcessor
{
	/**
	 * Initializes a new instance of the {@link DelegatingHandler} type.
	 */
	DelegatingHandler(TableRenderer target, ElementContext context)
	{
		this.target = target;
		this.context = context;
	}

	/**
	 * Handles an image stream.
	 */
	@Override
	public final void visitStream(ImageShape shape) throws Exception
	{
		// The image index is taken from the shape's raw bytes before the row is written, so the
		// renderer gets the shape and its index together.
		int imageIndex = ImageUtils.getImageType(shape.getImageBytes());
		this.target.writeRow(shape, imageIndex, this.context);
	}

	/**
	 * Handles a color.
	 */
	@Override
	public final Color2 transform(Color2 color)
	{
		return this.target.transformText(color);
	}

	/**
	 * Handles a Shape object.
	 */
	@Override
	public final void processDocument(ShapeNode shape)
	{
		this.target.writeCell(shape, this.context);
	}

	/**
	 * Both fields are set only in the constructor and are reused for every callback.
	 */
	private TableRenderer target;
	private ElementContext context;
}
