/*
 * Represents a table cell's content entity, owned by a TableCellBox and placed in a BoxLayout
 * container. Geometry queries such as margins, row width and height, top and auto-fit are
 * delegated to that owner cell and container. Height is computed lazily and cached, and the
 * drawable is built once from the cell fill, borders, collected items and content, rotated when
 * the cell is horizontal. Sibling navigation follows the entity's own links first, then scans
 * neighbouring cells for a part in the same container. Shading, border and padding collections are
 * created only on first request.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

class ResizableEntity extends SpanNavigator
{
	@Override
	final int getPartType()
	{
		return 16;
	}
	
	@Override
	final DocumentPart getNextSibling()
	{
		TableCellBox cell = (TableCellBox) this.getOwner();
		BoxLayout container = (BoxLayout) this.getContainer();
		// The first candidate is the entity linked through getPrevious, accepted only when it sits
		// in the same BoxLayout container as this one.
		if (null != (ResizableEntity)getPrevious()
				&& ((BoxLayout)((ResizableEntity)getPrevious()).getContainer()) == (BoxLayout)getContainer()) {
			return (ResizableEntity)getPrevious();
		}
		
		if (null != ((TableCellBox)getOwner()).getPrev())
		{
			RowBox row = (RowBox) ((TableCellBox)getOwner()).getOwner();
			// Otherwise earlier cells are scanned backwards from the owner's predecessor; in each
			// cell the walk starts at its first child and steps through getPrevious while parts
			// belong to that cell or have no owner, returning the first part owned by the cell in
			// this container.
			for (LayoutTreeNode node = (TableCellBox) ((TableCellBox)getOwner()).getPrev();
					node != null; node = node.getPrev()) {
				DocumentPart cursor = node.getFirstChild();
				for (; cursor != null && (cursor.getOwner() == node || cursor.getOwner() == null); 
						cursor = cursor.getPrevious()) {
					if (cursor.getOwner() == node 
							&& cursor.getContainer() == (BoxLayout)getContainer())	{
						return cursor;
					}
				}
			}			
		}
		// Reached when the owner cell has no predecessor or no earlier cell holds a matching part.
		return null;
	}
	
	@Override
	final DocumentPart getPrevSibling()
	{
		TableCellBox cell = (TableCellBox) this.getOwner();
		BoxLayout container = (BoxLayout) this.getContainer();
		// Mirrors getNextSibling using getNext, accepted only when that entity shares this
		// container.
		if (null != (ResizableEntity)getNext()
				&& ((BoxLayout)((ResizableEntity)getNext()).getContainer()) == (BoxLayout)getContainer()) {
			return (ResizableEntity)getNext();
		}
		

		if (null != ((TableCellBox)getOwner()).getNext())
		{
			RowBox row = (RowBox) ((TableCellBox)getOwner()).getOwner();
			for (LayoutTreeNode node = (TableCellBox) ((TableCellBox)getOwner()).getNext();
					node != null; node = node.getNext()) {
				// Here each cell is entered at its last child and walked through getNext; unlike
				// the backward scan, a part without an owner is returned whenever its container
				// matches.
				DocumentPart cursor = node.getLastChild();
				for (; cursor != null && (cursor.getOwner() == node || cursor.getOwner() == null); 
						cursor = cursor.getNext()) {
					if (cursor.getContainer() == (BoxLayout)getContainer())	{
						return cursor;
					}
				}
			}			
		}
		return null;
	}
	
	@Override
	final void remove() throws Exception
	{
		// Acts only when the container exists and reports no content; each collected child is
		// detached from the container and then from its own owner.
		if (null != (BoxLayout)getContainer()
				&& ((BoxLayout)getContainer()).hasNoContent())
		{
			BoxLayout container = (BoxLayout)getContainer();
			for (DocumentPart child : ((BoxLayout)getContainer()).collectChildren((DocumentPart)null, null))
			{
		        container.removeChild(child, true);
		        child.getOwner().removeChild(child);
			}
		}
	}	
	
	@Override
	final int getLeftMargin()
	{
		return CellLayoutUtils.computeLeftMargin((TableCellBox) this.getOwner());
	}

	@Override
	final int getRowWidth()
	{
		return ((BoxLayout)getContainer()).getPosition();
	}

	@Override
	final int getRightMargin()
	{
		return CellLayoutUtils.computeRightMargin((TableCellBox) this.getOwner());
	}

	@Override
	final int getRowHeight()
	{
		return ((BoxLayout)getContainer()).getCombinedExtent();
	}
	
	@Override
	final boolean isCompound()
	{
		return ((TableCellBox)getOwner()).isAutoFit();
	}
	
	@Override
	final int getTop()
	{
		return getContainer().getRowWidth();
	}

	@Override
	final int getHeight() throws Exception
	{
		// Integer.MIN_VALUE marks a height not yet computed; the first call computes it once and
		// later calls return the stored value until a setter replaces it.
		if (super.getHeight() == Integer.MIN_VALUE) {
			// Stored through super.setHeight, so the cached result does not clear flags as this
			// class's setHeight does.
			super.setHeight(CellLayoutUtils.computeHeight(this));
		}
		return super.getHeight();
	}

	@Override
	final void setHeight(int value) throws Exception
	{
		// Every explicit height change resets all flags to 0 before storing the value.
		setFlags(0);
		super.setHeight(value);
	}
	
	@Override
	final int getBoundHeight() throws Exception
	{
		// Only a first, non-continuation entity of a cell with no previous sibling cell reports a
		// bound height; all others give 0.
		if (!isContinuation() && ((TableCellBox)getOwner()).getPrevSibling() == null) {
			return CellLayoutUtils.computeBoundHeight(this);
		}else{
			return 0;
		}		
	}
	
	final void refreshLayout2() throws Exception
	{
		setHeight(((BoxLayout)getContainer()).getHeight());
				
		// When this entity starts a vertical merge, the merge target found by CellLayoutUtils also
		// gets a recomputed height.
		if (isVerticalMergeStart())
		{
			ResizableEntity merged = CellLayoutUtils.findMergeTarget(this);
			if (merged != null)
				merged.setHeight(CellLayoutUtils.computeMergedHeight(merged));
		}
	}
	
	@Override
	final DocumentPart cloneDetached()
	{
		// Borders and shading are reset on the copy so its getters create new collections; padding
		// keeps what super.cloneDetached produced.
		ResizableEntity copy = (ResizableEntity) super.cloneDetached();
		copy.borders = null;
		copy.shading = null;
		return copy;
	}
	
	final int getIndex()
	{
		return index;
	}

	final void setIndex(int value)
	{
		index = value;
	}
	
	@Override
	final Drawable getAps() throws Exception
	{
		// The drawable is built once and cached with setAps; a continuation returns null without
		// caching, so each call repeats the check.
		if (null == super.getAps()){
			
			if (isContinuation()) return null;
			
			DrawCanvas canvas = CellLayoutUtils.createCanvas((DocumentPart) this, false);

			// Edge states 0 and 1 count as filled: they gate the background rectangle and whether
			// collected borders are drawn.
			boolean hasFill = (((TableCellBox)getOwner()).getEdgeState() == 0
				|| ((TableCellBox)getOwner()).getEdgeState() == 1); 
			
		    if (!isContinuation() && hasFill)
			{
				RectF frame = TableCellLayout.computeCellBounds(this);
				canvas.addGeometry(Path.createFromRectangle(frame));
				RenderState fill = new RenderState(canvas, getStyleSheetRef());
				RenderHelper.applyCellShading(frame, NodeUtils.toShading(((LayoutCellFormat) ((TableCellBox)getOwner()).getFrameProps()).getShading()), fill);
			}
			
			ArrayList borderApsList = CellLayoutUtils.collectBorders((ContainerNode) this);
			Ref contentRef = new Ref(null);
	        Ref itemsRef = new Ref(null);
	        CellLayoutUtils.collectItems((ContainerNode) this, contentRef, itemsRef);	
	        ArrayList content = (ArrayList) contentRef.get();
	        ArrayList borderColorsList = (ArrayList) itemsRef.get();
	        // The final draw list holds the collected items first, then borders when filled, then
	        // content.
	        if (hasFill) {
	        	com.drarorel.tika.asp.words.internal.NodeUtils.addAll(borderColorsList, borderApsList);
			}
	        com.drarorel.tika.asp.words.internal.NodeUtils.addAll(borderColorsList, content);
	        
	        // For horizontal cells everything gathered is wrapped in one canvas carrying the
	        // text-direction transform, and the list is replaced by that single entry.
	        if (((TableCellBox)getOwner()).isHorizontal()){
	        	DrawCanvas rotated = buildShape(borderColorsList);
	        	borderColorsList.clear();
	        	com.drarorel.tika.asp.words.internal.NodeUtils.add(borderColorsList, rotated);
	        }
	        canvas.appendAll(borderColorsList);
	        super.setAps(canvas);
	    }
	    return super.getAps();       
	}
	
	final void prepare(boolean applyCachedWidth) throws Exception
	{	
		// Left comes from the cell offset, and width from the cell's cached value only when
		// requested.
		setLeft(NodeUtils.getCellOffset((TableCellBox) this.getOwner()));

        if (applyCachedWidth)
            setWidth(((TableCellBox)getOwner()).getCachedValue());

        // The height is set to 1073741823, i.e. 2^30 - 1, which also clears flags through this
        // class's setHeight.
        setHeight(1073741823);
        
        // For auto-fit cells the left offset set above is replaced by an adjusted value.
        if (isCompound()) {
        	setLeft(CellLayoutUtils.computeAdjustedLeft(this));
    	}
	}

	final SpanCollector getShading()
	{
		return getOrCreateShading(true);
	}
	
	final SpanCollector getOrCreateShading(boolean canCreate)
	{
		// With canCreate false this returns null when nothing has been created yet, so callers can
		// read without allocating.
		if (shading == null && canCreate)
			shading = new SpanCollector(this);

		return shading;
	}
	
	final ColumnSourceList getBorders()
	{
		return getOrCreateBorders(true);
	}
	final ColumnSourceList getOrCreateBorders(boolean canCreate)
	{
		if (borders == null && canCreate)
			borders = new ColumnSourceList();

		return borders;
	}
	
	final ColumnSourceList getPadding()
	{
		return getOrCreatePadding(true);
	}
	final ColumnSourceList getOrCreatePadding(boolean canCreate)
	{
		if (padding == null && canCreate)
			padding = new ColumnSourceList();

		return padding;
	}
	
	final int computeMaxVerticalSpan() throws Exception
	{
		int width = ((BoxLayout)getContainer()).getPosition();
		// Borders are read without creating them, so an entity with none yields 0; Rect.EMPTY
		// turns off the intersection filter and the container position serves as baseline.
		return computeMaxDifference(getOrCreateBorders(false), Rect.EMPTY, width);
	}
	
	final int computeSpanFor(com.drarorel.tika.asp.words.internal.Rect range)
			throws Exception
	{
		// Only valid padding spans that intersect the range are counted, measured from the range's
		// top.
		return computeMaxDifference(ColumnSourceList.filterValid(getOrCreatePadding(false)),
				range, range.getTop());
	}
	
	@Override
	final int getLevel()
	{		
		// Counting starts at 1 and adds one for this entity and each one reached through getNext,
		// so a lone entity gives 2 and a chain of three gives 4.
		int i = 1;
		for(ResizableEntity curr = this; curr != null; curr = (ResizableEntity) curr.getNext())
		{
			i++;
		}
		return i;		
	}
	
	private static int computeMaxDifference(Iterable<ColumnSource> spans, com.drarorel.tika.asp.words.internal.Rect range, int baseline) throws Exception
    {
        if (spans == null)
            return 0;

        boolean hasRange = !range.isEmpty();
        int max = Integer.MIN_VALUE;

        for (ColumnSource span : spans)
        {
            // An empty range accepts every span; otherwise a span counts only if its bounds
            // intersect the range.
            if (!hasRange || span.getBounds(true).intersectsWith(range))
            {
                int segmentWidth = 0;

                // Spans in vertical containers are measured by their outer bounds' bottom, others
                // by their content bounds' bottom.
                if (span.getContainer().getOwner().isVertical())
                    segmentWidth =  span.getBounds(false).getBottom();
                else
                    segmentWidth =  span.getContentBounds().getBottom();

                max = Math.max(max, segmentWidth);
            }
        }

        // Returns how far the lowest bottom passes the baseline, else 0; with no matching spans
        // max stays Integer.MIN_VALUE and also yields 0. Example: bottoms 120 and 150 over
        // baseline 100 give 50.
        if (max > baseline)
            return max - baseline;

        return 0;
    }
	
	final void applyTopBorder() throws Exception
	{
		applyBorders(true);
	}

	final void applyBottomBorder() throws Exception
	{
		applyBorders(false);
	}
	
	private void applyBorders(boolean upper) throws Exception
	{
		getPrevious();
		getOwner();
		
		// Every child of the previous entity is moved into this one; applyTopBorder passes true
		// and applyBottomBorder false as removeChild's second argument.
		for (DocumentPart child : ((ContainerNode)getPrevious()).collectChildren((DocumentPart)null, null))
		{
			((ContainerNode)getPrevious()).removeChild(child, upper);
	        appendChild(child);
		}
	}
	
	final boolean isContinuation()
	{
		return ((TableCellBox)getOwner()).isContinuation(); 
	}
	
	 final boolean needsVerticalMerge()
	 {
		 // Edge states 0 and 1 never need a merge; any other state needs one only when the
		 // container reports it is a container head.
		 switch (((TableCellBox)getOwner()).getEdgeState())
		 {
			 case 0:
			 case 1:
			     return false;
			 default:
				 return getContainer().isContainerHead();
		 }
	 }
	 
	final void adjustHeight(int newHeight) throws Exception
	{
		// The argument is treated as content width, with both margins added to get the target
		// width; for example 500 with left 10 and right 15 gives 525. Empty entities, or ones
		// already at that width, are left alone.
		int rowWidth = newHeight + getRightMargin() + getLeftMargin();
        if (getWidth() != rowWidth && !isEmpty())
        {
            // Lay out with the adjusted width, then restore the previous width and left.
            int oldWidth = getWidth();
            setWidth(rowWidth);

            int oldLeft = getLeft();
                        
            process(5);
            CellLayoutUtils.layoutContent(this, true);

            setWidth(oldWidth);
            setLeft(oldLeft);
        }
	}
	
	final com.drarorel.tika.asp.words.internal.Transform applyTextDirection(com.drarorel.tika.asp.words.internal.Transform matrix) throws Exception
	{
		// The given matrix is copied rather than changed; null starts from a new Transform.
		if (matrix == null) matrix = new com.drarorel.tika.asp.words.internal.Transform();
		else matrix = matrix.copy();
		
		RectF range = CellLayoutUtils.getTextBounds(this);
        // Orientations 1 and 5 rotate by 90 about the text bounds' top-left and shift by its
        // width, 3 rotates by -90 and shifts by its height, and any other value returns the matrix
        // unrotated.
        switch (((LayoutCellFormat) ((TableCellBox)getOwner()).getFrameProps()).getOrientation())
        {
            case 1:
                matrix.rotateAt(90, FixedPoint.pack(range.getLeft(), range.getTop()), 1);
                matrix.translate(range.getWidth(), 0, 1);
                break;
            case 5:
                matrix.rotateAt(90, FixedPoint.pack(range.getLeft(), range.getTop()), 1);
                matrix.translate(range.getWidth(), 0, 1);                     
                break;
            case 3:
                matrix.rotateAt(-90, FixedPoint.pack(range.getLeft(), range.getTop()), 1);
                matrix.translate(0, range.getHeight(), 1);
                break;
        }
        
        return matrix;
	}
	
	final boolean isVerticalMergeStart()
	{
		// Edge state 3 always starts a merge; state 2 starts one only when the container is a
		// container tail.
		switch (((TableCellBox)getOwner()).getEdgeState())
        {
			case 3:
				return true;
            case 2:
                return getContainer().isContainerTail();

            default:
                return false;
        }
	}
	
	public final boolean isHorizontalMerge()
	{
		// True for edge state 1 when the container belongs to a different owner than the owner
		// cell's own owner.
		return ((TableCellBox)getOwner()).getEdgeState() == 1
				&& getContainer().getOwner() != getOwner().getOwner();
	}
	 
	private DrawCanvas buildShape(ArrayList<Drawable> borderColorsList) throws Exception {
		DrawCanvas canvas = new DrawCanvas();
		// The transform is set before appending so every appended drawable is rendered under the
		// rotation.
		canvas.setTransform(applyTextDirection(canvas.getTransform()));
		canvas.appendAll(borderColorsList);
		return canvas;
	}
	private int index;
    /**
     * Created on demand by getOrCreateShading and reset in cloneDetached.
     */
    private SpanCollector shading;
    private ColumnSourceList borders;
    private ColumnSourceList padding;
}
