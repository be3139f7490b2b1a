/*
 * Wraps a document node for layout. create returns ShapeFrame or DrawingFrame for node types 17
 * and 18, depending on markup language, MathFrame for type 35, and throws for anything else.
 * Subclasses answer the abstract queries. resolveSize consumes the context given by setContext: it
 * computes packedSize from the built layout only when that context requests a size, and clears the
 * context either way.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

abstract class ShapeWrapper4
{
	static ShapeWrapper4 create(Node node) throws Exception
	{
		switch (node.getNodeType())
		{
			case 17:
			case 18:
			{
				if (((ShapeBase) node).getMarkupLanguage() == 1)
				{
					return new ShapeFrame((ShapeBase) node);
				}
				else
				{
					return new DrawingFrame((ShapeBase) node);
				}
			}
			case 35:
				return new MathFrame((OfficeMath) node);
			default:
				throw new IllegalStateException("Unexpected node type.");
		}
	}

	abstract void setContext(ShapeEntity context);

	abstract double getHeight() throws Exception;

	abstract double getWidth() throws Exception;

	abstract Node getNode();

	abstract boolean isInline() throws Exception;

	abstract boolean isImage();

	boolean isPlaceholder()
	{
		return false;
	}

	abstract boolean hasImage() throws Exception;

	protected static boolean isImageShape(ShapeBase shape) throws Exception
	{
		// Only node type 18 can count as an image shape.
		if (shape.getNodeType() == 18 && ((Shape) shape).hasImage())
		{
			return true;
		}

		return false;
	}

	abstract boolean getHidden();

	abstract String getHRef();

	abstract String getDescription();

	abstract boolean hasChildNodes();

	abstract boolean isWordArt();

	abstract boolean isAnchored();

	abstract boolean hasChart();

	abstract boolean hasSmartArt();

	abstract int getWrapType();

	boolean isLocked()
	{
		return false;
	}

	protected final void resolveSize() throws Exception
	{
		if (context != null && context.isSizeRequested())
		{
			packedSize = computeSize();

			// Inline shapes with a non-zero rotation get the two packed halves reordered.
			if (isInlineShape())
			{
				// The unpacked Y becomes the first value, and the low 32 bits, read as a float,
				// become the second.
				packedSize = PackedFloatPair.packFloats(PackedFloatPair.unpackY(packedSize), Float.intBitsToFloat((int)packedSize));
			}
		}

		// Because the context is dropped here, a later resolveSize does nothing until setContext
		// is called again.
		context = null;
	}

	protected long computeSize() throws Exception
	{
		ShapeLayout4 layout = ShapeRun.buildLayout(context);
		return layout.getModel().getPackedBounds();
	}

	boolean isAbsolute()
	{
		return false;
	}

	protected ShapeEntity context;
	/**
	 * Stays 0 until a size is requested.
	 */
	protected long packedSize = 0L;

	private boolean isInlineShape()
	{
		ShapeBase shape = CollectionUtil.safeCast(getNode(), ShapeBase.class);
		if (shape == null)
		{
			return false;
		}

		if (!shape.isInline())
		{
			return false;
		}

		if (NodeUtils.getRotation(getNode()) != 0)
		{
			return true;
		}

		return false;
	}
}
