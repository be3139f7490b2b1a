package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Canvas2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

class ContainerEntity extends SpanNavigator
{
	@Override
	final int getPartType() { return 2; }
	
	@Override
	final NodeHolder getParentList()
	{
		// The holder is created on first access.
		if (layout == null)
			layout = new NodeHolder(this);
		
		return layout;
	}
	
	@Override
	final void setParentList(NodeHolder value) { layout = value; }
	
	@Override
	final DocumentPart getNextSibling()
	{
		ChainRoot root = (ChainRoot)getOwner();

		if (null != (ContainerEntity)getPrevious())
		{
			if (((ParagraphEntity)((ContainerEntity)getPrevious()).getContainer()) == (ParagraphEntity)getContainer())
				return (ContainerEntity)getPrevious();

			return null;
		}

		ContainerEntity c = findNextRowCell(true);
		
		if (c != null && ((ParagraphEntity)c.getContainer()) == (ParagraphEntity)getContainer())
			return c;

		return null;
	}

	@Override
	final DocumentPart getPrevPart()
	{
		ChainRoot root = (ChainRoot)getOwner();

		if (null != (ContainerEntity)getNext())
		{
			if (((ParagraphEntity)((ContainerEntity)getNext()).getContainer()) == (ParagraphEntity)getContainer())
				return (ContainerEntity)getNext();

			return null;
		}

		ContainerEntity c = findPrevRowCell(true);
		
		if (c != null && ((ParagraphEntity)c.getContainer()) == (ParagraphEntity)getContainer())
			return c.getLastInRow();

		return null;
	}

	@Override
	final int getCropMode() throws Exception
	{
		if (!isFlagged())
			return 0;

		// Integer.MIN_VALUE marks the extent as stale. onResize sets it back so the next call
		// recomputes it.
		if (cachedExtent == Integer.MIN_VALUE)
		{
			DocumentPart first = locateFirst(null);
			// The extent uses the larger of height and wrap height. Top 10, height 20 and wrap 25
			// give 35.
			cachedExtent = isEmpty() ? 0 : first.getTop() + Math.max(first.getHeight(), first.getWrapHeight());
		}

		return cachedExtent;
	}

	@Override
	final void onResize(int value) { cachedExtent = Integer.MIN_VALUE; }

	@Override
	final int getWrapHeight() throws Exception
	{
		isFlagged();

		if (isEmpty())
			return 0;

		DocumentPart c = locateFirst(null);

		// A hidden end mark is not measured. When it is the first child the result is 0; otherwise
		// measurement starts from the part before it.
		if (c != null && c.getPartType() == 32 && ((SmGlyphs4)c).isEndMark() && !((SmGlyphs4)c).isMarkShown())
		{
			if (c == getFirstChild())
				return 0;

			c = locateFirst(c.getPrevPart());
		}

		if (c == null)
			return 0;

		return c.getTop() + c.getWrapHeight();
	}

	@Override
	final Drawable getAps() throws Exception
	{
		// The drawing is built once and kept through super.setAps.
		if (null == super.getAps())
		{
			Canvas2 canvas = new Canvas2();
			ArrayList dots = NodeUtils.collectDecorations(this);
			Ref backs = new Ref<>(null);
			Ref subPaths = new Ref<>(null);
			NodeUtils.collectBorders(this, backs, subPaths);
			ArrayList mBorders = (ArrayList)backs.get();
			ArrayList inners = (ArrayList)subPaths.get();
			// The shape list ends up as lines, then decorations, then backgrounds, then the
			// optional separator.
			NodeUtils.addAll(inners, dots);
			NodeUtils.addAll(inners, mBorders);
			// The separator is placed at -clip before clip is widened, so the bounds extend 2
			// layout units past the line.
			int clip = getColumnOffset(this);
			ShapeNode border = buildBorderDescriptor(this, clip);

			if (border != null)
			{
				NodeUtils.add(inners, border);
				clip += NodeUtils.toLayoutUnits(2);
			}

			NodeUtils.setBounds(canvas, new Rect(-clip, 0, getWidth() + clip + getRightEdge(this), getHeight()));
			NodeUtils.setOffset(canvas, getRight(), getTop());
			canvas.setShapes(inners);
			super.setAps(canvas);
		}

		return super.getAps();
	}

	@Override
	final CompositeLayoutEntity insertCopy() throws Exception
	{
		// Inserts a whole row, one cell per column width, after this row's last cell, and returns
		// that new row's first cell.
		ContainerEntity prev = getLastInRow();

		for (ContainerEntity c : createCells())
		{
			((ChainRoot)getOwner()).insertChild(prev, null, c, true);
			prev = c;
		}

		return findNextRowCell(false);
	}

	@Override
	final void moveTo(DocumentPart index, CompositeLayoutEntity target) throws Exception
	{
		// Layout is invalidated even when the target is this cell.
		getStorage().getDocument().getLayoutState().invalidateCache();
		
		if (target == this)
			return;
		
		// A null target means a fresh row is appended and its first cell is used.
		if (target == null)
			target = insertCopy();

		ContainerEntity dest = (ContainerEntity)target;
		NodeUtils.prepare(dest);

		if (!NodeUtils.canMoveContent(this, dest))
		{
			super.moveTo(index, target);
			return;
		}

		// The numbering index is recorded before the move so action 5 can be reapplied if the move
		// changes it.
		int managerIndex = 0;

		if (index.getPartType() == 8)
			managerIndex = ((BoxLayout)index).getNumberIndex();

		target.isEmpty();

		ArrayList<DocumentPart> children = this.collectChildren(null, index);

		NodeUtils.transferProperties(this, target);

		for (DocumentPart child : children)
		{
			child.setHead(this);
		}

		detachBorders();
		dest.detachBorders();
		// The target takes the parts from index to the old last child. This cell keeps the
		// collected children and clears its first child when none remain.
		target.setFirstChild(index);
		target.setLastChild(getLastChild());

		LayoutNode2 childTail = children.size() <= 0 ? null : (LayoutNode2)children.get(children.size() - 1);
		setLastChild((DocumentPart)childTail);

		if (childTail == null)
			this.setFirstChild((DocumentPart)null);

		NodeUtils.updateAfterMove(index);

		if (index.getPartType() == 8 && managerIndex != ((BoxLayout)index).getNumberIndex())
		{
			index.applyAction(5);
		}

		// A row left with no content, border or shading is removed.
		if (isRowBlank())
		{
			this.remove();
		}
	}

	private void detachBorders()
	{
		if (border != null)
			border.setHead(this);

		if (shading != null)
			shading.setHead(this);
	}

	@Override
	final boolean applyAction(int action) throws Exception
	{
		// When super handles the action, merge flags are left untouched.
		if (super.applyAction(action))
			return true;

		// Bit 4 is also forwarded to the border and the shading.
		if ((action & 4) != 0)
		{
			if (border != null)
			{
				border.applyAction(action);
			}

			if (shading != null)
			{
				shading.applyAction(action);
			}
		}

		// Clears merged on this cell and every following cell, crossing into later roots.
		resetMergeFlags(this);
		return false;
	}

	final void layoutRowCells() throws Exception
	{
		ChainRoot root = (ChainRoot)getOwner();
		// packed pair of horizontal bounds: low int and high int
		long primary = root.getHorizontalBounds(1, ((ParagraphEntity)getContainer()).getLayoutKind());
		// The low int of the packed bounds is the starting left edge; the high int is read below
		// only for mirroring.
		int y = (int)primary;
		ContainerEntity start = this;
		int top = 0;
		int num = 0;

		if (isRowFirst())
		{
			top = ((ParagraphEntity)getContainer()).getContentTop(true);
		}
		// merged cell
		else if (merged)
		{
			ContainerEntity prev = findPrevRowCell(true);
			top = prev.getTop();
			int height = ((ParagraphEntity)getContainer()).getContentBottom(false) - top;
			ContainerEntity c = this;

			do
			{
				c.setLeft(prev.getRight());
				c.setWidth(prev.getWidth());
				c.setTop(top);
				c.setHeight(height);
				prev = (ContainerEntity)prev.getPrevious();
				y = prev.getRight();
				num++;
				c = (ContainerEntity)c.getPrevious();
			}
			while (c.merged);

			start = c;
		}
		// otherwise start below the lowest cell of the previous row
		else
		{
			ContainerEntity prev = this;

			do
			{
				prev = prev.findPrevRowCell(true);

				for (ContainerEntity c = prev; c != null; c = (ContainerEntity)c.getPrevious())
				{
					top = Math.max(top, c.getBottom());
				}
			}
			while (prev.merged);
		}

		// Both branches that don't start with the merged case fill the row from `start` down to
		// the paragraph's content bottom, clamped at zero.
		int paraTop = ((ParagraphEntity)getContainer()).getContentBottom(true);
		int height = Math.max(0, paraTop - top);
		int[] widths = ((SectionSetup)((ChainRoot)getOwner()).getSetup()).getColumnWidths();

		// Lays out the cells in the row one after another. With widths {100, 80}, spacing 10 and y
		// = 0, the first cell spans 0 to 100 and the second starts at 110. The row must not have
		// more cells than the width and spacing arrays.
		for (ContainerEntity c = start; c != null; c = (ContainerEntity)c.getPrevious())
		{
			ContainerEntity dataTopX = c.dataTopX;

			if (dataTopX != this.dataTopX)
				break;

			c.setLeft(y);
			c.setWidth(widths[num]);
			c.setTop(top);
			c.setHeight(height);
			y = c.getLeft() + ((SectionSetup)((ChainRoot)getOwner()).getSetup()).getColumnSpacings()[num];

			// Mirroring is applied only when isContainer reports right-to-left.
			if (isContainer())
				c.setLeft(NodeUtils.mirrorLeft(c, (int)primary, (int)(primary >> 32)));

			num++;
		}
	}

	final boolean isInSection() { return getStorage().getCurrentBlock() != null && getStorage().getCurrentBlock().getStartCell() == this.dataTopX; }

	final ContainerEntity findNextRowCell(boolean findNextRow)
	{
		ContainerEntity start = this;
		ContainerEntity c;

		while (true)
		{
			for (c = start; c != null; c = (ContainerEntity)c.getPrevious())
			{
				if (c.dataTopX != start.dataTopX)
					break;
			}

			if (c == null && findNextRow)
			{
				ChainRoot r;

				// Roots without cells are skipped. Rows whose container is null are passed over by
				// the outer loop.
				for (r = (ChainRoot)((ChainRoot)start.getOwner()).getNextRoot(); r != null && r.getFirstCell() == null; r = (ChainRoot)r.getNextRoot())
				{
				}

				if (r != null)
					c = r.getFirstCell();
			}

			if (c == null)
				return c;

			if (((ParagraphEntity)c.getContainer()) != null)
				break;

			start = c;
		}

		return c;
	}

	final ContainerEntity findPrevRowCell(boolean findPrevRow)
	{
		ContainerEntity start = this;
		ContainerEntity c;

		while (true)
		{
			// Searches backwards from this row's head for the previous row's head. When none is
			// found it continues in earlier roots, skipping roots without cells.
			for (c = (ContainerEntity)start.dataTopX.getNext(); c != null; c = (ContainerEntity)c.getNext())
			{
				if (c == c.dataTopX)
					break;
			}

			if (c == null && findPrevRow && ((ChainRoot)start.getOwner()).getPrevRoot() != null)
			{
				ChainRoot r;

				for (r = (ChainRoot)((ChainRoot)start.getOwner()).getPrevRoot(); r != null && r.getLastCell() == null; r = (ChainRoot)r.getPrevRoot())
				{
				}

				if (r != null)
					c = r.getLastCell().dataTopX;
			}

			if (c == null)
				return c;

			if (((ParagraphEntity)c.getContainer()) != null)
				break;

			start = c;
		}

		return c;
	}

	final ContainerEntity getRowStart() { return dataTopX; }

	final void setRowStart(ContainerEntity value) { dataTopX = value; }

	final boolean isLastInRow()
	{
		return null == (ContainerEntity)getPrevious() || ((ContainerEntity)getPrevious()).dataTopX != this.dataTopX;
	}

	final boolean isFirstInRow()
	{
		return null == (ContainerEntity)getNext() || ((ContainerEntity)getNext()).dataTopX != this.dataTopX;
	}

	final boolean isRowHead() { return dataTopX == this; }

	final boolean isAtTableEnd() { return this == ((ParagraphEntity)getContainer()).getFirstChild(); }

	final void applyRowWidth(int width) throws Exception
	{
		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			c.setHeight(width);
		}
	}

	/**
	 * This cell must be reachable from rowStart through next siblings.
	 */
	final int getIndexInRow()
	{
		ContainerEntity c = this.dataTopX;
		int i = 0;

		while (true)
		{
			if (this == c)
			{
				((SectionSetup)((ChainRoot)getOwner()).getSetup()).getColumnWidths();
				return i;
			}

			c = (ContainerEntity)c.getPrevious();
			i++;
		}
	}

	final boolean hasSameRowNext()
	{
		return ((ChainRoot)this.getOwner()).getLastCell().dataTopX == this.dataTopX;
	}

	private boolean startsNewSection()
	{
		ChainRoot root = (ChainRoot)this.getOwner();
		ChainRoot next = (ChainRoot)root.getNextRoot();

		// True only if the root's last cell belongs to this row and the next root starts a section
		// whose section start is 0.
		if (!hasSameRowNext() || next == null || !next.startsSection())
			return false;

		if (((SectionSetup)next.getSetup()).getSectionStart() == 0)
			return true;

		return false;
	}

	final boolean isSimpleCell()
	{
		if (getOwner().getProperties().isDisabled() || ((SectionSetup)((ChainRoot)getOwner()).getSetup()).getLayoutMode() != 1)
			return false;

		if (!hasAnyBorder())
			return false;

		return true;
	}

	final boolean hasBorderedContent() throws Exception
	{
		ChainRoot root = (ChainRoot)this.getOwner();

		if (!startsNewSection())
			return false;

		// The first cell whose last run is a break char or a stop char decides the result.
		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			if (!c.isEmpty() && c.getLastChild().getPartType() == 32)
			{
				SmGlyphs4 glyphs = (SmGlyphs4)c.getLastChild();
				GlyphRun run = glyphs.getRun(true, true);

				if (CharKindTable.isBreakChar(run.getCharCode()))
					return true;

				if (CharKindTable.isStopChar(run.getCharCode()))
					return false;
			}
		}

		return false;
	}

	final boolean isRowFirst()
	{
		return ((ParagraphEntity)this.getContainer()).getFirstChild() == dataTopX;
	}

	final boolean isRowLast()
	{
		return ((ParagraphEntity)this.getContainer()).getLastRowHead() == dataTopX;
	}

	final boolean isRowEmpty()
	{
		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			if (c.getFirstChild() != null || c.getLastChild() != null)
				return false;
		}

		return true;
	}

	final boolean isRowBlank()
	{
		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			// Unlike isRowEmpty, a blank row must also have no border and no shading.
			if (!c.isEmpty())
				return false;

			if (c.getBorder() != null)
				return false;

			if (c.getShading() != null)
				return false;
		}

		return true;
	}

	private boolean hasAnyBorder()
	{
		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			if (c.getBorder() != null)
				return true;
		}

		return false;
	}

	final ArrayList<ContainerEntity> getRowCells()
	{
		ArrayList<ContainerEntity> set = new ArrayList<ContainerEntity>();

		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			NodeUtils.add(set, c);
		}

		return set;
	}

	final boolean needsRelayout()
	{
		for (ContainerEntity c = this.dataTopX; c != null; c = (ContainerEntity)c.getPrevious())
		{
			if (c.dataTopX != this.dataTopX)
				break;

			// A cell, border or shading that is not flagged means the row must be laid out again.
			if (!c.isFlagged())
				return true;

			if (c.getBorder() != null && !c.getBorder().isFlagged())
				return true;

			if (c.getShading() != null && !c.getShading().isFlagged())
				return true;
		}

		return false;
	}

	final ContainerEntity getLastInRow()
	{
		ContainerEntity c = this;

		while (c != null && !c.isLastInRow())
		{
			c = (ContainerEntity)c.getPrevious();
		}

		return c;
	}

	@Override
	final int getKind()
	{
		ParagraphEntity paragraph = getParagraph();
		int column = 1;
		ContainerEntity c = (ContainerEntity)paragraph.getFirstChild();

		while (c != this)
		{
			column++;
			c = (ContainerEntity)c.getNextSibling();
		}

		// Packs (paragraph index + 1) into the high 16 bits and the 1-based column into the low
		// bits, since + binds tighter than <<. Index 2, column 3 gives 3 << 16 | 3 = 196611. The
		// column is counted by walking getNextPart from the paragraph's first child.
		return paragraph.getIndex() + 1 << 16 | column;
	}

	final ColumnEntity getBorder() { return border; }

	final void setBorder(ColumnEntity value)
	{
		if (border != null)
			border.setHead((CompositeLayoutEntity)null);

		if (value != null)
			value.setHead(this);

		this.border = value;
	}

	final NodeNavigator getShading() { return shading; }
	final void setShading(NodeNavigator value)
	{
		if (shading != null)
			shading.setHead((CompositeLayoutEntity)null);

		if (value != null)
			value.setHead(this);

		shading = value;
	}

	final ContainerEntity getNextRowCell()
	{
		// Returns the previous sibling, or the last cell of the previous root.
		if ((ContainerEntity)getNext() != null)
			return (ContainerEntity)getNext();

		if ((ChainRoot)((ChainRoot)this.getOwner()).getPrevRoot() != null)
		{
			return ((ChainRoot)((ChainRoot)this.getOwner()).getPrevRoot()).getLastCell();
		}

		return null;
	}

	final ContainerEntity getNextCellOrRow()
	{
		if ((ContainerEntity)getPrevious() != null)
		{
			return (ContainerEntity)getPrevious();
		}
		if ((ChainRoot)((ChainRoot)this.getOwner()).getNextRoot() != null)
		{
			return ((ChainRoot)((ChainRoot)this.getOwner()).getNextRoot()).getFirstCell();
		}

		return null;
	}

	final ContainerEntity[] createCells()
	{
		ContainerEntity[] result = new ContainerEntity[((SectionSetup)((ChainRoot)this.getOwner()).getSetup()).getColumnWidths().length];

		for (int i = 0; i < result.length; i++)
		{
			result[i] = new ContainerEntity();
			// Every new cell shares result[0] as row head. Zero column widths yield an empty
			// array.
			result[i].dataTopX = result[0];
		}

		return result;
	}

	final boolean hasMergeableNext() throws Exception
	{
		if (isFirstInRow())
			return false;

		ContainerEntity next = (ContainerEntity)getNext();

		if (next.merged)
			return false;

		// Skips empty cells backwards, but never past the row head.
		while (next.isEmpty() && !next.isRowHead())
		{
			next = (ContainerEntity)next.getNext();
		}

		if (next.isEmpty())
			return false;

		if (next.getLastChild().getPartType() != 32)
			return false;

		SmGlyphs4 glyphs = (SmGlyphs4)next.getLastChild();
		// A run with this char code is kept out of the join-char test, though it can still pass
		// through the line-break check.
		boolean vRuled = glyphs.getRun(true, true).getCharCode() == '\u5565';

		if (!vRuled && CharKindTable.isJoinChar(glyphs.getRun(true, true).getCharCode()))
		{
			return true;
		}

		if (!glyphs.isLineBreak())
			return false;

		return true;
	}

	// true when every container above the node, up to the nearest cell, is flagged
	static boolean isAncestryFlagged(DocumentPart node)
	{
		if (node != null)
			node.validate();

		node.getRootNode();
		// State 2 is set on the node before its ancestors are checked.
		node.setState(2);

		// The walk stops at the first container of part type 2, the type ContainerEntity reports.
		for (CompositeLayoutEntity parent = node.getContainer(); parent != null && parent.getPartType() != 2; parent = parent.getContainer())
		{
			if (!parent.isFlagged())
				return false;
		}

		return true;
	}

	static int computeRowHeight(ContainerEntity cell) throws Exception
	{
		int height = 0;

		for (ContainerEntity c : cell.getRowCells())
		{
			if (!c.isEmpty())
			{
				DocumentPart last = c.getLastChild();

				if (last instanceof SmGlyphs4)
				{
					SmGlyphs4 glyphs = (SmGlyphs4)last;

					// A trailing mark is left out of the measurement in favour of the part before
					// it. Bottoms of 40 + 5 and 50 + 0 give 50.
					if (CharKindTable.isTrailingMark(((GlyphRun)glyphs.getFirstChild()).getCharCode()))
						last = last.getPrevPart();
				}

				if (last != null)
				{
					int spaceAfter = ((LayoutNode2)last).getSpaceAfter();
					height = Math.max(height, last.getBottom() + spaceAfter);
				}
			}
		}

		return height;
	}

	final boolean isMerged() { return merged; }

	final void setMerged(boolean value) { merged = value; }

	@Override
	final boolean isContainer() { return ((SectionSetup)((ChainRoot)getOwner()).getSetup()).isRtl(); }

	final LayoutNode2 getFirstVertical()
	{
		LayoutNode2 first = null;
		ContainerEntity c = this;

		while (true)
		{
			if (c == null || ((ParagraphEntity)c.getContainer()) != (ParagraphEntity)getContainer())
				break;

			if ((first = (LayoutNode2)c.getFirstChild()) != null)
				break;

			c = (ContainerEntity)c.getPrevious();
		}

		return first;
	}

	private static ShapeNode buildBorderDescriptor(ContainerEntity cell, int clip) throws Exception
	{
		if (!cell.isEmpty() && !cell.isFirstInRow())
		{
			if (((SectionSetup)((ChainRoot)cell.getOwner()).getSetup()).hasSeparatorLine())
			{
				// vertical separator line along the cell's left edge
				int x = -clip;
				int top = 0;
				int bot = computeRowHeight(cell.getRowStart());
				ShapeNode line = ShapeNode.fromPoint(NodeUtils.toPointF(NodeUtils.createPoint(x, top)),
						NodeUtils.toPointF(NodeUtils.createPoint(x, bot + top)));
				line.setGeometry(new StrokeStyle(Color2.SEPARATOR));

				return line;
			}
		}

		return null;
	}

	private static int getColumnOffset(ContainerEntity cell)
	{
		if (cell.isFirstInRow())
		{
			return cell.getRight();
		}

		// Adjacent cells split the gap between them. A spacing of 10 gives 5 to each side. The
		// first cell instead takes everything left of it.
		return ((SectionSetup)((ChainRoot)cell.getOwner()).getSetup()).getColumnSpacings()[((ContainerEntity)cell.getNext()).getIndexInRow()] / 2;
	}

	private static int getRightEdge(ContainerEntity cell) throws Exception
	{
		if (cell.isLastInRow())
		{
			// The last cell takes all remaining paragraph width to its right.
			return ((ParagraphEntity)cell.getContainer()).getWidth() - cell.getLeft();
		}

		return ((SectionSetup)((ChainRoot)cell.getOwner()).getSetup()).getColumnSpacings()[cell.getIndexInRow()] / 2;
	}

	private static void resetMergeFlags(ContainerEntity first)
	{
		ContainerEntity c = first;

		while (c != null)
		{
			ContainerEntity prev = null;
			ContainerEntity curr = c;

			while (curr != null)
			{
				curr.merged = false;
				prev = curr;
				curr = (ContainerEntity)curr.getPrevious();
			}

			c = prev.findNextRowCell(true);
		}
	}
	
	private NodeHolder layout;
	private NodeNavigator shading;
	private ColumnEntity border;
	private int cachedExtent;
	private ContainerEntity dataTopX;
	private boolean merged;
	
}
