/*
 * Represents one part of a table cell's layout, placed under a TableCellNode parent and tied to a
 * Container that may split the cell into several parts. Neighbouring parts are looked up among
 * siblings first and then across the cell's other writers, always matching the same container.
 * Height is measured lazily, and getAps builds and caches a render canvas with clipping, borders,
 * collected items and an optional rotation from applyOrientation. Span, shading and border caches
 * are created on demand and feed the width measurements through maxWidth.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

class ResizableEntity extends BranchNode
{
	/**
	 * Created on first use by getFontCache(true); shallowCopy clears it and the shading cache so a
	 * copy does not reuse them.
	 */
	private SpanEditor fontCache;
	private ElementList3 shadingCache;
	/**
	 * Created on demand like the other caches, but shallowCopy does not clear it.
	 */
	private ElementList3 borderCache;
	private int depth2;

	@Override
	final int getPartType()
	{
		return 16;
	}

	@Override
	final Cursor getNextPart()
	{
		TableCellNode cell;
		ResizableEntity self = this;
		self = this;
		Container container = (Container) getContainer();
		self = this;
		// The sibling must be a ResizableEntity or null, or the cast fails; it is returned only
		// when it shares this part's container.
		if (null != (ResizableEntity) getNextSibling())
			if (((Container) ((ResizableEntity) getNextSibling()).getContainer() == (Container) getContainer()))
				return (ResizableEntity) getNextSibling();
		// Otherwise the search moves on to the writers after the parent cell; when the cell has
		// none the result is null.
		if (null != (TableCellNode) (cell = (TableCellNode) getParentNode()).getNextWriter())
		{
			self = this;
			TableCellNode cell1;
			ElementHolder holder = (ElementHolder) (cell1 = (TableCellNode) getParentNode()).getParentNode();
			self = this;
			NodeWriter writer = (TableCellNode) (cell1 = (TableCellNode) getParentNode()).getNextWriter();
			// Look through the following writers for the first cursor that belongs to the same container
			while (writer != null)
			{
				Cursor cursor = writer.getFirstCursor();
				// Scanning a writer stops at the first cursor owned by some other node, so only
				// the writer's own run of cursors is checked.
				while (cursor != null && (cursor.getParentNode() == writer || cursor.getParentNode() == null))
				{
					if (cursor.getParentNode() == writer)
					{
						if ((CompositeLayoutEntity) cursor.getContainer() == (Container) getContainer())
						{
							return cursor;
						}
					}
					cursor = cursor.getNextSibling();
				}
				writer = writer.getNextWriter();
			}
		}
		return null;
	}

	@Override
	final Cursor getPrevPart()
	{
		TableCellNode cell;
		ResizableEntity self = this;
		self = this;
		Container container = (Container) getContainer();
		self = this;
		if (null != (ResizableEntity) getPrevSibling())
			if (((Container) ((ResizableEntity) getPrevSibling()).getContainer() == (Container) getContainer()))
				return (ResizableEntity) getPrevSibling();
		if (null != (TableCellNode) (cell = (TableCellNode) getParentNode()).getPreviousWriter())
		{
			self = this;
			TableCellNode cell1;
			ElementHolder holder = (ElementHolder) (cell1 = (TableCellNode) getParentNode()).getParentNode();
			self = this;
			NodeWriter writer = (TableCellNode) (cell1 = (TableCellNode) getParentNode()).getPreviousWriter();
			// Look through the preceding writers, from the last cursor backwards
			while (writer != null)
			{
				Cursor cursor = writer.getLastCursor();
				while (cursor != null && (cursor.getParentNode() == writer || cursor.getParentNode() == null))
				{
					// Unlike getNextPart, a cursor whose parent is null can match here too, as
					// long as its container is this part's container.
					if ((CompositeLayoutEntity) cursor.getContainer() == (Container) getContainer())
					{
						return cursor;
					}
					cursor = cursor.getPrevSibling();
				}
				writer = writer.getPreviousWriter();
			}
		}
		return null;
	}

	@Override
	final void remove() throws Exception
	{
		ResizableEntity self = this;
		// Without a container there is nothing to do, and a single-part container is left
		// untouched as well.
		if (null == (Container) getContainer())
			return;
		if (((Container) getContainer()).hasMultipleParts())
		{
			self = this;
			CompositeLayoutEntity layout = (Container) getContainer();
			self = this;
			ArrayList items;
			for (Cursor c : items = ((Container) getContainer()).getCursorsBetween((Cursor) null, (Cursor) null))
			{
				// Each cursor is detached from the layout first and then from its parent node.
				layout.removeChild(c, true);
				c.getParentNode().removeChildNode(c);
			}
		}
	}

	@Override
	final int getSpacingBefore()
	{
		ResizableEntity self = this;
		int left = NodeUtils.getCellSpacingBefore((TableCellNode) getParentNode());
		return left;
	}

	@Override
	final int getSpacingAfter()
	{
		ResizableEntity self = this;
		int right = ((Container) getContainer()).getCellSpacing();
		return right;
	}

	@Override
	final int getOffsetEnd()
	{
		ResizableEntity self = this;
		int right = NodeUtils.getCellOffsetEnd((TableCellNode) getParentNode());
		return right;
	}

	@Override
	final int getBorderWidth()
	{
		ResizableEntity self = this;
		int right = ((Container) getContainer()).getCellBorderWidth();
		return right;
	}

	@Override
	final boolean isContainer()
	{
		ResizableEntity self = this;
		boolean flag = ((TableCellNode) getParentNode()).isAligned();
		return flag;
	}

	@Override
	final int getTop()
	{
		return getContainer().getSpacingAfter();
	}

	@Override
	final int getHeight() throws Exception
	{
		// Integer.MIN_VALUE marks an unmeasured height; the first call measures and stores it,
		// later calls return the stored value.
		if (super.getHeight() == Integer.MIN_VALUE)
			super.setHeight(NodeUtils.measureHeight(this));

		return super.getHeight();
	}

	@Override
	final void setHeight(int height) throws Exception
	{
		// Every height change resets the depth to 0 before storing the height.
		setDepth(0);
		super.setHeight(height);
	}

	@Override
	final int getHeightValue() throws Exception
	{
		if (isHidden())
			return 0;
		ResizableEntity self = this;
		// Only the first cell, with no previous cell, contributes a measured value; later cells
		// and hidden parts give 0.
		if (((TableCellNode) getParentNode()).getPreviousCell() == null)
			return NodeUtils.measureHeightValue(this);
		return 0;
	}

	final void updateLayout() throws Exception
	{
		ResizableEntity cursor2;
		ResizableEntity self = this;
		// Going through setHeight also resets the depth; a page-break part then has its merged
		// part re-measured.
		setHeight(((Container) getContainer()).getHeight());
		if (isPageBreak() && (cursor2 = NodeUtils.findMergedPart(this)) != null)
		{
			cursor2.setHeight(NodeUtils.measureMergedHeight(cursor2));
		}
	}

	@Override
	final Cursor shallowCopy()
	{
		ResizableEntity self = this;
		self = (ResizableEntity) super.shallowCopy();
		self.shadingCache = null;
		self.fontCache = null;
		return self;
	}

	final int getDepth2()
	{
		return depth2;
	}

	final void setDepth2(int depth2)
	{
		this.depth2 = depth2;
	}

	@Override
	final Glyph2 getAps() throws Exception
	{
		// The canvas is built once and kept; a hidden part returns null and caches nothing, so it
		// is checked again on the next call.
		if (null == super.getAps())
		{
			if (isHidden())
				return null;

			Canvas2 result = NodeUtils.createCanvas(this, false);

			ResizableEntity self = this;
			// Position types 0 and 1 get a clip to the cell rectangle, drawn borders and the
			// background items; other types get none of these.
			boolean flag = ((TableCellNode) getParentNode()).getPositionType() == 1 ||
					((TableCellNode) getParentNode()).getPositionType() == 0;
			if (!isHidden() && flag)
			{
				Rect rect = NodeUtils.getCellRect(this);
				result.setClip(PathList.fromRect(rect));

				underlineColor rg = new underlineColor(result, getSettings());
				self = this;
				TableCellNode cell;
				NodeUtils.drawBorders(rect, NodeUtils.resolveBorders(((IndentProps) (cell = (TableCellNode) getParentNode()).getProperties()).getBorders()), rg);
			}
			ArrayList h1 = NodeUtils.collectBackgroundItems(this);
			Ref<ArrayList> h2r = new Ref(null), h3r = new Ref<ArrayList>(null);
			NodeUtils.collectItems(this, h2r, h3r);
			ArrayList h2 = h2r.get(), h3 = h3r.get();
			if (flag)
			{
				// Order of children: the collected h3 items, then the background items when flag
				// is set, then the h2 items.
				CollectionUtil.addAll(h3, h1);
			}
			CollectionUtil.addAll(h3, h2);
			self = this;
			// A rotated cell wraps all children in one canvas whose transform comes from
			// applyOrientation.
			if (((TableCellNode) getParentNode()).isRotated())
			{
				Canvas2 canvas = createLayoutPacket(h3);
				h3.clear();
				CollectionUtil.add(h3, canvas);
			}
			result.addChildren(h3);
			super.setAps(result);
		}
		return super.getAps();
	}

	final void resetFormatting(boolean resetSize) throws Exception
	{
		ResizableEntity self = this;
		TableCellNode cell;
		setLeft(NodeUtils.getCellLeft(cell = (TableCellNode) getParentNode()));
		if (resetSize)
			setWidth(((TableCellNode) getParentNode()).getCachedWidth());
		// This value is not the Integer.MIN_VALUE sentinel, so getHeight returns it as is without
		// measuring.
		setHeight(1073741823);
		// isContainer reflects the cell's isAligned flag; when set, the left is replaced by the
		// rotated left.
		if (isContainer())
		{
			setLeft(NodeUtils.getRotatedLeft(this));
		}
	}

	final SpanEditor getFontCache()
	{
		return getFontCache(true);
	}

	final SpanEditor getFontCache(boolean create)
	{
		// With create false a missing cache stays null; maxWidth treats a null list as width 0.
		if (fontCache == null && create)
			fontCache = new SpanEditor(this);

		return fontCache;
	}

	final ElementList3 getShadingCache()
	{
		return getShadingCache(true);
	}

	final ElementList3 getShadingCache(boolean create)
	{
		if (shadingCache == null && create)
			shadingCache = new ElementList3();

		return shadingCache;
	}

	final ElementList3 getBorderCache()
	{
		return getBorderCache(true);
	}

	final ElementList3 getBorderCache(boolean create)
	{
		if (borderCache == null && create)
			borderCache = new ElementList3();

		return borderCache;
	}

	final int getMaxTextWidth() throws Exception
	{
		// Rect2.EMPTY disables the intersection filter, so every shading item counts, measured
		// from the container's cell spacing.
		return maxWidth(getShadingCache(false), Rect2.EMPTY,
				((Container) getContainer()).getCellSpacing());
	}

	final int measureWidth(Rect2 boundsRect) throws Exception
	{
		// Only border items whose visual bounds intersect boundsRect count, measured from its left
		// edge.
		return maxWidth(ElementList3.filter(getBorderCache(false)), boundsRect, boundsRect.getLeft());
	}

	@Override
	final int getKind()
	{
		// Counts this part and every earlier sibling on top of 1, so the first part gives 2 and
		// the third gives 4; each earlier sibling must be a ResizableEntity.
		int num = 1;
		ResizableEntity cell = this;


		while (cell != null)
		{
			num++;
			cell = (ResizableEntity) cell.getPrevSibling();
		}

		return num;
	}

	// Returns how far the widest item reaches beyond the given left value, or 0
	private static int maxWidth(Iterable<Builder> list, Rect2 targetRect, int left) throws Exception
	{
		if (list == null)
			return 0;

		boolean flag = !targetRect.isEmpty();
		int maxWidth = Integer.MIN_VALUE;

		for (Builder item : list)
		{
			if (flag && !item.getVisualBounds(true).intersects(targetRect))
			{
				continue;
			}

			// Vertical containers use the right edge of the visual bounds, others of the logical
			// bounds. With rights 120 and 150 and left 100 the result is 50; if no item passes the
			// filter the maximum stays at Integer.MIN_VALUE, is not above left, and 0 is returned.
			int width = (item.getContainer().getOptions().isVertical()) ? item.getVisualBounds(false).getRight() :
					item.getLogicalBounds(false).getRight();

			maxWidth = Math.max(maxWidth, width);
		}
		if (maxWidth > left)
			return maxWidth - left;

		return 0;
	}

	final void hideAllChildren() throws Exception
	{
		setAllChildrenHidden(true);
	}

	final void showAllChildren() throws Exception
	{
		setAllChildrenHidden(false);
	}

	private void setAllChildrenHidden(boolean isHidden) throws Exception
	{
		getNextSibling();
		getParentNode();
		ResizableEntity self = this;
		ArrayList items;
		// Every cursor of the next sibling's layout is removed from it, passing the hide flag, and
		// appended under this node; the next sibling must be a CompositeLayoutEntity.
		for (Cursor c : items = ((CompositeLayoutEntity) getNextSibling()).getCursorsBetween((Cursor) null, (Cursor) null))
		{
			self = this;
			((CompositeLayoutEntity) getNextSibling()).removeChild(c, isHidden);
			appendChild(c);
		}
	}

	final boolean isHidden()
	{
		ResizableEntity self = this;
		self = this;
		return ((TableCellNode) getParentNode()).isCellHidden();
	}

	final boolean isNested()
	{
		ResizableEntity self = this;
		switch (((TableCellNode) getParentNode()).getPositionType())
		{
			case 0:
			case 1:
				return false;
			default:
				return getContainer().hasNestedContent();
		}
	}

	final void layoutWithIndent(int indent) throws Exception
	{
		// Example: indent 200 with end offset 10 and spacing 5 gives 215. Width and left change
		// only for this layout pass and are restored afterwards; empty parts and unchanged widths
		// skip it.
		int newWidth = indent + getOffsetEnd() + getSpacingBefore();
		if ((getWidth() != newWidth) && !isEmpty())
		{
			int oldWidth = getWidth();
			setWidth(newWidth);
			int oldLeft = getLeft();
			ResizableEntity self = this;
			applyAction(5);
			NodeUtils.layoutContent(this, true);
			setWidth(oldWidth);
			setLeft(oldLeft);
		}
	}

	final Matrix applyOrientation(Matrix orientation) throws Exception
	{
		Matrix result = (orientation == null) ? new Matrix() : orientation.copy();
		Rect rect = NodeUtils.getContentRect(this);
		ResizableEntity self = this;
		self = this;
		// Orientations 1 and 5 turn 90 degrees about the content rectangle's top-left corner and
		// shift by its height; 3 turns -90 degrees and shifts by its width; other values leave the
		// matrix as copied or created.
		switch (((IndentProps) ((TableCellNode) getParentNode()).getProperties()).getOrientation())
		{
			case 1:
			case 5:
				result.rotate(90f, PackedPoint.fromCoordinates(rect.getX(), rect.getY()), 1);
				result.translate(rect.getHeight(), 0f, 1);
				break;

			case 3:
				result.rotate(-90f, PackedPoint.fromCoordinates(rect.getX(), rect.getY()), 1);
				result.translate(0f, rect.getWidth(), 1);
				break;
		}

		return result;
	}

	final boolean isPageBreak()
	{
		ResizableEntity self = this;
		self = this;
		// Type 3 always breaks, type 2 follows the container's break-before flag, and any other
		// type never breaks.
		switch (((TableCellNode) getParentNode()).getPositionType())
		{
			case 2:
				return getContainer().isBreakBefore();
			case 3:
				return true;
			default:
				return false;
		}
	}

	public final boolean isFloating()
	{
		ResizableEntity self = this;
		// Floating means position type 1 with a container whose parent is not the cell's parent.
		return ((TableCellNode) getParentNode()).getPositionType() == 1 &&
			   getContainer().getParentNode() != getParentNode().getParentNode();
	}

	private Canvas2 createLayoutPacket(ArrayList<Glyph2> renderAps) throws Exception
	{
		Canvas2 result = new Canvas2();
		// The new canvas's own transform is passed through applyOrientation before the children
		// are added.
		result.setTransform(applyOrientation(result.getTransform()));
		result.addChildren(renderAps);
		return result;
	}
}
