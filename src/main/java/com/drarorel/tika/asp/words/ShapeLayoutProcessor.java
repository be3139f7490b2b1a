/*
 * Walks a node tree from a root frame and adjusts drawing blocks. For a block with index
 * 0x02000000 it translates a non-group, non-inline shape by its indent offset, then may compute a
 * region rectangle and add it as a path to the canvas that owns the region. For a block with index
 * 0x04000000 it moves the block's children into a new DrawCanvas that takes its transform from the
 * nearest enclosing frame. Frame lookups climb parent links until a node's parent is a 0x02000000
 * block, stopping at rootFrame. The static layout methods pick a brush by the parity of the wrap
 * count.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ScopedNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode;

class ShapeLayoutProcessor extends ImageUtil
{
	/**
	 * Builds a processor for this tree and hands it to the root frame's accept; the visit
	 * callbacks do all the work.
	 */
	static void install(CompositeNode2 rootFrame, ParagraphEntity styleLookup, int compatLevel) throws Exception
	{
		ShapeLayoutProcessor processor = new ShapeLayoutProcessor(rootFrame, styleLookup, compatLevel);
		rootFrame.accept(processor);
	}

	@Override
	public final boolean visitBlock(ValueNode block) throws Exception
	{
		// For 0x02000000 the translation runs before the region is computed, so a non-inline
		// shape's region goes through its owner's already translated transform.
		switch (block.getIndex())
		{
			case 0x02000000 :
			{
				processDrawing(block);
				applyInline(block);
				break;
			}

			case 0x04000000 :
			{
				wrapChildren(block);
				break;
			}

			default:
				break;
		}

		return true;
	}

	private ShapeLayoutProcessor(CompositeNode2 rootFrame, ParagraphEntity styleLookup, int compatLevel)
	{
		this.rootFrame = rootFrame;
		this.styleLookup = styleLookup;
		this.compatLevel = compatLevel;
	}

	private void processDrawing(ValueNode node) throws Exception
	{
		DrawingShape shape;
		// Only DrawingShape values are moved; groups and inline shapes keep their transform.
		if ((shape = NodeUtils.cast(node.getValue(), DrawingShape.class)) == null)
		{
			return;
		}

		if (shape.getImageInfo().isGroup())
		{
			return;
		}

		if (shape.getImageInfo().isInline())
		{
			return;
		}

		long position;
		// An empty fixed-point offset means there is nothing to shift, so the transform is left
		// unchanged.
		if (FixedPoint.isEmpty(position = shape.getOwnerPart().getIndentOffset(styleLookup)))
		{
			return;
		}

		ScopedNode styleNode = NodeUtils.cast(shape.getOwner(), ScopedNode.class);

		Transform transform = styleNode.getTransform();
		// The same packed value also gives the y coordinate through FixedPoint.getY.
		long offset = position;
		// The low 32 bits hold the x coordinate as float bits.
		transform.translate(Float.intBitsToFloat((int)offset), FixedPoint.getY(offset), 1);
	}

	private void wrapChildren(ValueNode node)
	{
		SourcedNode frame;
		// With no enclosing frame, or a frame without a source node, there is no transform to
		// copy, so the children stay where they are.
		if ((frame = findTopFrame(node)) == null || frame.getSourceNode() == null)
		{
			return;
		}

		DrawCanvas canvas;
		(canvas = new DrawCanvas()).setTransform(frame.getSourceNode());
		// Children are appended to the canvas in their original order, and only afterwards is the
		// node cleared and given the canvas as its single child.
		for (int i = 0; i < node.getCount(); i++)
		{
			canvas.append(node.getChild(i));
		}

		node.clear();
		node.append(canvas);
	}

	/**
	 * Returns the first shape frame found while climbing parents, or null once the climb reaches
	 * rootFrame.
	 */
	private SourcedNode findTopFrame(Drawable node)
	{
		if (node == rootFrame)
		{
			return null;
		}

		SourcedNode frame;
		if ((frame = findShapeFrame(node)) == null)
		{
			frame = findTopFrame(node.getParent());
		}

		return frame;
	}

	private void applyInline(ValueNode node) throws Exception
	{
		DrawingRegion p = NodeUtils.cast(node.getValue(), DrawingRegion.class);
		visitParagraph(p);

		// Nothing is added when visitParagraph left the region without a value.
		if (p.isValueSet())
		{
			NodeUtils.cast(p.getOwner(), DrawCanvas.class).addGeometry(Path.createFromRectangle(p.getValue()));
		}
	}

	/**
	 * Inline shapes take the frame's rectangle as it is. Other shapes take the frame rectangle
	 * passed through every scoped ancestor's transform and then through the owner's own transform.
	 * The result is united with any region already set.
	 */
	private void visitParagraph(DrawingRegion p) throws Exception
	{
		if (!leaveParagraph(p))
		{
			return;
		}

		boolean inline = NodeUtils.cast(p, DrawingShape.class).getImageInfo().isInline();

		SourcedNode frame;
		if ((frame = findFrame(p.getOwner(), inline)) == null)
		{
			return;
		}

		RectF k;
		if (inline)
		{
			k = frame.getValue();
		}
		else
		{
			ScopedNode nj = NodeUtils.cast(p.getOwner(), ScopedNode.class);
			k = nj.getTransform().transformRect(collectStyle(frame.getValue(), frame.getOwner(), rootFrame));
		}

		p.setValue(applyWrap(k, p));
	}

	/**
	 * Recurses up to the root first, so the outermost ScopedNode transform is applied first and
	 * the node's own transform last; non-scoped nodes pass the rectangle through. For root, then
	 * scoped A, then plain B, then scoped C, the result is C(A(k)).
	 */
	private static RectF collectStyle(RectF k, Drawable node, CompositeNode2 root)
	{
		if (node == root)
		{
			return k;
		}

		RectF k1 = collectStyle(k, node.getParent(), root);

		ScopedNode nj;
		if ((nj = NodeUtils.cast(node, ScopedNode.class)) == null)
		{
			return k1;
		}

		nj.getTransform();
		k1.isEmpty();

		return nj.getTransform().transformRect(k1);
	}

	/**
	 * A shape gets a region only if it is a non-group DrawingShape whose wrap type is not 3 and
	 * that reports isBehindText. From compat level 15 up that is enough, and below 12 it never is.
	 * Levels 12 to 14 also need an inline shape that is an image, a chart or SmartArt.
	 */
	private boolean leaveParagraph(DrawingRegion p) throws Exception
	{
		DrawingShape shape;
		if ((shape = NodeUtils.cast(p, DrawingShape.class)) == null)
		{
			return false;
		}

		ShapeMetrics metrics;
		if ((metrics = shape.getImageInfo()).isGroup())
		{
			return false;
		}

		if (metrics.getWrapType() == 3)
		{
			return false;
		}

		if (!metrics.isBehindText())
		{
			return false;
		}

		// For example, a non-inline image returns true at level 15 but false at level 14, at the
		// isInline check.
		if (compatLevel >= 15)
		{
			return true;
		}

		if (compatLevel < 12)
		{
			return false;
		}

		if (!metrics.isInline())
		{
			return false;
		}

		if (metrics.isImage())
		{
			return true;
		}

		if (metrics.hasChart())
		{
			return true;
		}

		if (metrics.hasSmartArt())
		{
			return true;
		}

		return false;
	}

	/**
	 * Climbs like findTopFrame but also stops at a parentless node. For inline lookups, each
	 * ScopedNode passed on the way back down replaces the frame with a copy whose rectangle has
	 * been run through that node's transform.
	 */
	private SourcedNode findFrame(Drawable node, boolean inline)
	{
		if (node == rootFrame)
		{
			return null;
		}

		if (node.getParent() == null)
		{
			return null;
		}

		SourcedNode frame;
		if ((frame = findShapeFrame(node)) == null)
		{
			frame = findFrame(node.getParent(), inline);
			if (inline && frame != null && node instanceof ScopedNode)
			{
				frame = NodeUtils.cast(cloneWithStyle(frame, NodeUtils.cast(node, ScopedNode.class)), SourcedNode.class);
			}
		}

		return frame;
	}

	/**
	 * A node's frame is the SourcedNode value of its parent, and only when that parent is a
	 * ValueNode with index 0x02000000.
	 */
	private static SourcedNode findShapeFrame(Drawable node)
	{
		ValueNode parentBlock;
		if ((parentBlock = NodeUtils.cast(node.getParent(), ValueNode.class)) == null)
		{
			return null;
		}

		if (parentBlock.getIndex() != 0x02000000)
		{
			return null;
		}

		return NodeUtils.cast(parentBlock.getValue(), SourcedNode.class);
	}

	/**
	 * Uniting with the earlier value means repeated visits can only enlarge the region.
	 */
	private static RectF applyWrap(RectF k, DrawingRegion p)
	{
		if (p.isValueSet())
		{
			return RectF.union(k, p.getValue());
		}

		return k;
	}

	private static DrawingRegion cloneWithStyle(DrawingRegion p, ScopedNode nj)
	{
		DrawingRegion copy = p.copy();
		copy.setValue(nj.getTransform().transformRect(copy.getValue()));
		return copy;
	}

	/**
	 * Wraps the runs in a fresh canvas and lays them out by the same rule as layoutElements.
	 */
	static ShapeNode[] layoutRuns(ShapeNode[] runs, RectF k, Subpath[] wraps, boolean pathOnly) throws Exception
	{
		DrawCanvas p;
		(p = new DrawCanvas()).appendAll(runs);
		return layoutElements(p, k, wraps, pathOnly);
	}

	static ShapeNode[] layoutElements(DrawCanvas p, RectF k, Subpath[] wraps, boolean pathOnly) throws Exception
	{
		// An even wrap count, including zero, selects RectGradientBrush; an odd count selects
		// GradientAngleBrush, so three wraps give 3 % 2 = 1 and the angle brush.
		if ((wraps.length % 2) == 0)
		{
			return new RectGradientBrush().render(p, k, wraps, pathOnly);
		}

		return new GradientAngleBrush().render(p, k, wraps, pathOnly);
	}

	/**
	 * Both frame climbs and collectStyle stop at this node.
	 */
	private CompositeNode2 rootFrame;
	/**
	 * Passed to getIndentOffset to find a shape's indent.
	 */
	private ParagraphEntity styleLookup;
	/**
	 * Compared with 12 and 15 in leaveParagraph.
	 */
	private int compatLevel;
}
