/*
 * Lays out one BorderBox node against the free horizontal segments of a line that a SpanEditor
 * collects, stepping the line top downward until its runs fit. layout stores the node and its
 * SpanEditor in fields that createBounds, createLine and setWidthOf then read, so layout must run
 * first. It probes a first line with createLine, then repeatedly builds lines and places runs
 * through layoutRun, retrying at a taller height when the runs need it. When no fit is found, it
 * moves the top down, and it marks overflow if the top reaches the bounds' height limit. The
 * static helpers choose each run's start, width, indent and whether the line ends after it.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;

//=============================================================================
final class LineLayouter
{
//=============================================================================
//!		LineLayouter() [constructor]
//=============================================================================
	LineLayouter() {}

//=============================================================================
//!		layout()
//=============================================================================
	final void layout(BorderBox node) throws Exception 
	{
		// These fields are shared with the private helpers below for the rest of this call.
		this.node= node;
		// Block nodes take the SpanEditor from their owner; all other nodes take it from the node
		// at index 1.
		this.context= this.node.isBlock() 
				? ((WordNode) this.node.getOwner()).getFontCache(false) 
				: ((ChainNode) this.node.getNodeAt(1)).getFontCache(false);
		this.node.setSuppressed(false);
		this.node.setDirty(false);
		// The node is indexed with Integer.MIN_VALUE as its base before the readiness check, so
		// even a node left unlaid has its flags cleared and its index built.
		breaker.indexNode(this.node, Integer.MIN_VALUE);
		if (!this.node.isLayoutReady()) { (new Object[1])[0]= this.node; return; }

		this.node.resetLayout();
		this.node.setTop(this.node.getTop());
		// A hidden mark keeps its reset layout and its current top, and no lines are collected for
		// it.
		if (SpanEditor.isHiddenMark(node)) { (new Object[1])[0]= node; return; }

		// The long packs two ints: its low 32 bits are an x offset and its high 32 bits a y
		// offset, as createBounds and createLine unpack them; block nodes use zero.
		long origin= (this.node.isBlock()) ? 0L : this.node.getOwner().getTranslatedOffset();
		// With no positive width there is nowhere to place runs, so the node keeps its reset
		// layout.
		Rect2 bounds= createBounds(origin); if (bounds.getWidth() <= 0) return;
		int top= this.node.getTop();
		// Clamping unit to at least 1 keeps the slot division further down from dividing by zero.
		int unit= this.node.getHeight(); if (unit <= 0) unit= 1;
		boolean realPrev= node.isRelative();

		// Relative nodes probe with a height of 1 and accept any run height; other nodes need a
		// full unit.
		int required= (realPrev) ? 1 : unit;
		LinkLevel level;

		// Probe the first line at the proposed layout position.
		level= createLine(top, required, required - 1, origin, bounds);
		// The probe fails only when it has exactly one segment spanning the whole width, e.g.
		// width 5000 with one segment of length 5000; layout then stops.
		if (!fitsLine(level, bounds.getWidth()))
		{
			level.getHeight();
			return;
		}
		// The emptiness of the probe line is kept for the height rule after the loop.
		boolean empty= (level.getSegments().size() == 0);
		// In compat mode this limits setting the node's top to the first failed attempt.
		boolean topReset= false;

		do
		{
			// Continue from the end of the line when the previous node starts with span type 21513.
			if
			(
					!node.isLastRun()
				&&	node.getPrev() != null
				&&	((BorderBox) node.getPrev()).getSpanAt(true, true).getTypeCode() == 21513
			 )
			{
				// top jumps to the end of the most recent line, which on the first pass is the
				// probe.
				top= level.getEnd();
			}

			int offset= 0;
			int lineHeight= required;
			boolean layoutFound;
			// The inner loop tries one top position, collecting again while the collected line is
			// shorter than the height wanted; offset passes the previous line's height to
			// createLine.
			do
			{
				level= createLine(top, lineHeight, offset, origin, bounds);
				// checkBreaks reaches layoutRun as its third argument and turns on the break tests
				// after each run is placed.
				boolean checkBreaks= fitsLine(level, bounds.getWidth())
						&& (level.getSegments().size() > 1 || level.isRepeatable() || node.getSettings().isCompat());

				int needed= layoutRun(level, node, checkBreaks);
				// For example, with lineHeight 240 and needed 360, the line is collected again at
				// 360. Otherwise a layout is accepted when needed is non-negative (-1 means no run
				// was placed) and fits the line, or at any height for a relative node.
				if (needed > lineHeight && !realPrev)
				{
					// The runs need a taller line: retry with that height.
					level.getSegments().size();
					lineHeight= needed;
					layoutFound= false;
				}
				else if (layoutFound= (0 <= needed && (needed <= level.getHeight() || realPrev)))
				{
					// top + needed is the bottom of the placed runs, which setWidthOf compares
					// against the editor's limit.
					setWidthOf(node, top + needed);
				}
				else
				{
					// A failed attempt clears any indent that applyIndent set while placing runs.
					node.setIndent(0);
					if 
					(
							(node.getSettings().isCompat())
						?	!topReset
						: 	level.getSegments().size() > 0
					)
					{ node.setTop(top); topReset= true; }
				}
				// The segment is reset before every retry so that the next attempt starts clean.
				if (!layoutFound) node.resetSegment();
			}
			while ((offset= level.getHeight()) < lineHeight && !layoutFound);
			if (layoutFound) break;

			level.getHeight();
			level.getEnd();
			node.setDirty(true);
			// A line with at most one segment, or a non-repeatable line in compat mode, moves top
			// straight to the line's end; otherwise top advances in whole units.
			boolean compatHorz= (!level.isRepeatable() && (node.getSettings().isCompat()));
			boolean inherited= !(level.getSegments().size() > 1 && !compatHorz);
			if (inherited)
				top= level.getEnd();
			else
			{
				// Move down by whole units past the end of the line.
				int span= level.getEnd() - top;
				// For example, top 100, end 700, unit 240: span 600 gives 2 slots with remainder
				// 120, so 3 slots, and top becomes 820.
				int slots= span / unit;
				if (span % unit != 0) slots++;
				top+= unit * slots;
			}
		}
		while (top < 1073741823);

		// The loop stops at the same limit that createBounds uses as the bounds height, which
		// means no line fit.
		if (top >= 1073741823)
			node.setOverflow(true);

		// Only relative, non-compat nodes whose probe line had no segments and whose edge span has
		// type 21858 get a height of 1.
		if (realPrev && empty && !node.getSettings().isCompat() && node.getEdgeSpan(true, true).getTypeCode() == 21858)
		{
			node.setHeight(1);
		}
	}

	//=============================================================================
	//!		isSuppressed()
	//=============================================================================
	private static boolean isSuppressed(BorderBox node) throws Exception 
	{
		// Compat mode never suppresses. Otherwise the checks run in order: a leading break with a
		// transparent edge run when the compat mode value is non-zero, then the text kind of the
		// span at (true, true), then its position relative to the last leaf.
		if (node.getSettings().isCompat()) 
			return false;
		
		if (node.hasLeadingBreak() && node.getEdgeSpan(true, true).isTransparentRun() 
				&& (node.getSettings().getCompatMode() != 0)) 
			return true;
		
		Span t= node.getSpanAt(true, true);
		if (!CharKindTable.isTextKind(t.getTypeCode())) 
			return false;
		
		if (t.getTypeCode() == 21514 
				|| (t.getTypeCode() == 21513 && node.hasLeadingBreak())) 
		{
			// For these two types, suppression holds only when that span is the node's own edge
			// span.
			return (node.getEdgeSpan(true, true) == t);
		} 
		
		Span p= lastLeaf(node);
		// A span of length at most 1 right before t also counts, through the next node after it.
		if (p == t) return true;
		if (p.getLength() > 1) 
			return false;
		
		return ((p= RangeCursor.nextNode((Span) p.getNext())) == t);
	}
	
	//=============================================================================
	//!		lastLeaf()
	//=============================================================================
	private static Span lastLeaf(BorderBox r) throws Exception 
	{
		// The walk moves forward from the edge span and returns the first span that is not first
		// in its line.
		Span p= r.getEdgeSpan(true, true);

		for (; p.isFirstInLine(); p= RangeCursor.nextNode((Span) p.getNext())) 
		{
		}
		p.getOwner();
		return p;
	}
	
	//=============================================================================
	//!		createBounds()
	//=============================================================================
	private Rect2 createBounds(long bias) throws Exception 
	{
		// x and y add the owner's spacing to the low and high halves of bias; the width is clamped
		// to zero or more, and the height 1073741823 serves as the unbounded limit.
		return new Rect2
				(
						(int) bias 			+ node.getOwner().getSpacingBefore(),
						(int) (bias >> 32)	+ node.getOwner().getSpacingAfter(),
						Math.max(0, node.getOwner().getWidth3()),
						1073741823
				);
	}
	
	//=============================================================================
	//!		fitsLine() -- FALSE if the line has a single segment of the given width
	//=============================================================================
	private static boolean fitsLine(LinkLevel line, int width) 
	{
		// Any segment count other than one, including zero, counts as fitting.
		if (line.getSegments().size() != 1) return true;
		return ((IntRange) line.getSegments().get(0)).getLength() != width;
	}
	
	//=============================================================================
	//!		setWidthOf()
	//=============================================================================
	private void setWidthOf(BorderBox row, int y) throws Exception 
	{
		// The anchor is set only outside compat mode, for display mode 2, when y passes the limit,
		// the row is splittable and its edge span's type lacks flag 256. For example, a limit of
		// 1000 and y 1200 set the anchor to 1001.
		if (row.getSettings().isCompat()) 
			return;
		
		if (row.getOwner().getDisplayMode() != 2) 
			return;
		
		int limit= context.getLimit() - row.getOwner().getTop();
		boolean els= (y <= limit);
		if (els) 
			return;
		
		if (!NodeUtils.isSplittable(row, true)) 
			return;
		
		if (CharKindTable.hasFlag256(row.getEdgeSpan(true, true).getTypeCode())) 
			return;
		
		row.setAnchor(limit + 1);
	}
	
	//=============================================================================
	//!		layoutRun() -- height of the tallest run laid out, or -1 if none
	//=============================================================================
	private int layoutRun(LinkLevel line, BorderBox run, boolean layoutFound) throws Exception 
	{
		BorderBox current= run;
		// left and width are measured once from the starting run; zeroWidth allows placement even
		// when the computed extent is not positive.
		int left= FieldCodes.fieldOffset(run) + ((RowProps) current.getRowProps()).getRightOffset();
		int width= current.getOwner().getWidth3() - left;
		boolean zeroWidth= (width <= 0);
	
		int i= 0, limit= line.getSegments().size(), step= 1;
		// Containers walk the segments from last to first, and all other runs walk from first to
		// last.
		if (current.isContainer()) { i= line.getSegments().size() - 1; limit= -1; step= -1; }

		for (; current != null && i != limit; i+= step) 
		{
			IntRange range= (IntRange) line.getSegments().get(i);
			// Only the starting run gets its start from computeExtent; later runs begin at the
			// segment start.
			int start= (run == current) ? computeExtent(current, range.getStart()) : range.getStart();

			boolean suppressed= isSuppressed(current);
			boolean split= (line.getSegments().size() == 1 && !current.getSettings().isCompat());
			boolean suppress= suppressed || split;
			boolean aligns= (start < range.getEnd());
			// A run is marked suppressed only when its start is not before the segment end,
			// isSuppressed holds and the line's minimum count is 1.
			current.setSuppressed(aligns == false && suppressed && line.getMinCount() == 1);
			
			int widthB= availableWidth(run, range.getEnd()), extent= widthB - start;

			// With && binding first, a run is tried when it is suppressed or split, or when it
			// starts inside the segment with positive extent or zero width. A skip keeps the same
			// run for the next segment.
			if (!(suppress || aligns != false && (extent > 0 || zeroWidth)) || shouldMoveOut(current, start, extent, width, line, i, suppress)) 
				continue;
			
			current.setLayoutPending(true);
		
			// A non-positive extent is forced to 1; a container also pulls its start back to the
			// smaller of widthB and the segment end.
			if (extent <= 0) 
			{ 
				extent= 1;
				if (current.isContainer()) 
					start= Math.min(widthB, range.getEnd()); 
			}
			current.setLeft(start); current.setWidth(extent); 
			// The index base is 0 in compat mode and the segment start otherwise.
			int extBase= (current.getSettings().isCompat()) ? 0 : range.getStart(); 
			current.setAnchor(line.getTop());
			breaker.indexNode(current, extBase);
			current.resetLayout();
			current.setLayoutPending(false);
			current.isLayoutReady();
			
			// When break checks are on and one of these holds, the run stays current and is placed
			// again on the next segment.
			if (layoutFound && (canFollowBreak((Span) current.getLastChild()) || hasRunBreak(current) || endsWithSpace(current))) 
			{
				current.setOverflow(false); continue;
			}
			
			boolean ends= addCounters(current, suppressed);
			current= (BorderBox) current.getNext();
			
			if (ends) break;
		}
		
		// -1 tells layout that not even the first run advanced.
		if (run == current) { Object[] os= { run, line }; return -1; }
		int count= 0, height= 0;
		BorderBox done= run;
		// The result is the tallest height among the runs from run up to, but not including,
		// current.
		while (done != current)
		{
			height= Math.max(height, done.getHeight());
			done= (BorderBox) done.getNext();
			count++;
		}
		Object[] os= { run, count, height, line };
		return height;
	}
	
	//=============================================================================
	//!		addCounters() -- TRUE if the line ends after this run
	//=============================================================================
	private static boolean addCounters(BorderBox l, boolean suppressed) throws Exception 
	{
		boolean ends;
		// A last child of type 21514 ends the line unless the run is non-compat and suppressed;
		// any other last child ends it when it is of text kind.
		if (((Span) l.getLastChild()).getTypeCode() == 21514) 
			ends= !(!l.getSettings().isCompat() && suppressed);
		else
			ends= CharKindTable.isTextKind(((Span) l.getLastChild()).getTypeCode());
		return ends;
	}
	
	//=============================================================================
	//!		shouldMoveOut() -- TRUE if the leading object is wider than the extent
	//=============================================================================
	private static boolean shouldMoveOut(BorderBox row, int localStart, int extent, int width, LinkLevel segs, int i,
			boolean suppress) throws Exception 
	{
		// Only valid segment sets whose edge span has type 9217 or 25604 are tested;
		// getOffsetAt(0) is taken as the object's width.
		if (!segs.isValid()) 
			return false;
		
		Span p= row.getEdgeSpan(true, true);
		if (p.getTypeCode() != 9217 && p.getTypeCode() != 25604) 
			return false;
		
		int originalWidth= p.getOffsetAt(0);
		if (row.getSettings().isCompat()) 
			extent= Math.min(extent, width);
		
		row.getSettings().isCompat();
		boolean retval= (originalWidth > extent);
		// When suppressed, indent the run instead of moving it out.
		if (retval && suppress) 
		{
			// A suppressed run is indented instead and then reported as fitting, so the caller
			// still places it.
			applyIndent(row, localStart, segs, i); 
			retval= false;
		}
		return retval;
	}
	
	//=============================================================================
	//!		applyIndent()
	//=============================================================================
	private static void applyIndent(BorderBox row, int localStart, LinkLevel segs, int i) throws Exception 
	{
		IntRange range= (IntRange) segs.getSegments().get(i);
		// In display mode 2, a container segment starting at 0 is special; in every other case, a
		// segment ending at the owner's width is special.
		boolean special= (row.getOwner().getDisplayMode() == 2 && row.isContainer()) 
				? (range.getStart() == 0) : (range.getEnd() == row.getOwner().getWidth());
		
		row.getOwner();
		boolean skipShape= false;
		Span t= row.getEdgeSpan(true, true);
		if (t.getTypeCode() == 25604) 
		{
			InlineShape shape= (InlineShape) t;
			shape.getShapeInfo().getWrapInfo().getWrapType();
			// An inline shape is skipped unless it has an image (and is non-floating when the row
			// is a block) or is display math.
			boolean assigned= shape.getWrapper().hasImage() && (!row.isBlock() || !shape.getWrapper().isFloating());
			skipShape= !assigned && !shape.getWrapper().isDisplayMath();
		}
		if (special || skipShape)
			return;

		// For example, for a non-container with range end 6000 and localStart 5200, the indent is
		// 800 before any additions.
		int indent= (row.isContainer())
				? availableWidth(row, range.getEnd()) - range.getStart()
				: (range.getEnd() - localStart);
		// The first segment here follows the walk order in layoutRun: the last index for plain
		// runs and index 0 for containers.
		boolean first= row.isContainer() ? i == 0 : i == segs.getSegments().size() - 1;
		if (first && !row.isBlock()) indent+= CollectionUtil.toTwips(9.0);
		// The indent is never below 1.
		if (indent <= 0) indent= 1;
		row.setIndent(indent);
	}
	
	//=============================================================================
	//!		availableWidth()
	//=============================================================================
	private static int availableWidth(BorderBox row, int end) throws Exception 
	{
		int width= row.getOwner().getWidthMax();
		// Containers subtract the field offset, and other rows subtract the row's right offset.
		int right= (row.isContainer()) ? FieldCodes.fieldOffset(row) : ((RowProps) row.getRowProps()).getRightOffset();
		width-= right;
		int limit= width;
		boolean direct= (end != row.getOwner().getWidthMax());
		// An end equal to widthMax returns the reduced width unchanged. For example, widthMax 9000
		// with right 500 and end 6000 on a non-indented row gives min(8500, 6000) = 6000.
		if (!direct) return limit;

		boolean indexed= (row.isContainer() && row.isIndented());
		if (indexed) 
		{
			// A positive field width pulls the limit in from end, while a negative one outside
			// compat mode pulls it in by the right offset.
			int spacing= FieldCodes.fieldWidth(row);
			if (spacing > 0 && limit > end) limit= end - spacing;
			if (spacing < 0 && !row.getSettings().isCompat()) limit= end - right;
		}
		return Math.min(limit, end);
	}
	
	//=============================================================================
	//!		computeExtent()
	//=============================================================================
	private static int computeExtent(BorderBox row, int start) throws Exception 
	{
		// Fixed-width rows keep their own start.
		if (row.hasFixedWidth()) return row.getStart();

		int margin= (row.isContainer()) 
				? ((RowProps) row.getRowProps()).getRightOffset() 
				: FieldCodes.fieldOffset(row);
		margin += row.getOwner().getSpacingBefore();
		
		// A start at or before the owner's leading spacing snaps to the margin, and later starts
		// never fall below the margin.
		if (!(start > row.getOwner().getSpacingBefore())) 
			return margin;
		
		if (!row.isContainer()) start += hangingIndent(row);
		return Math.max(start, margin);
	}
	
	//=============================================================================
	//!		hangingIndent()
	//=============================================================================
	private static int hangingIndent(BorderBox r) throws Exception 
	{
		int left = ((RowProps) r.getRowProps()).getLeftOffset();
		int widthValue = ((RowProps) r.getRowProps()).getWidthValue();
		int indj = -widthValue;
		boolean positive = (widthValue >= 0);
		boolean align = r.getSettings().getDoNotSuppressIndentation();
		boolean left2 = ((CellProps) ((RowProps) r.getRowProps()).getCellProps()).isLeftAligned();
		int dent = 0;

		// Indented rows take left only when doNotSuppressIndentation holds with left alignment, or
		// when it is off, the width is negative and the row is non-compat; a positive width is
		// then added.
		if (r.isIndented()) 
		{
			if (align)
				dent = left2 ? left : 0;
			else if (!positive && !r.getSettings().isCompat()) 
				dent = left;
			if (positive) 
				dent += widthValue;
		} 
		else if (align && left2) 
		{
			// For example, a non-indented left-aligned row with left 360 and widthValue -180 gives
			// 360 + 180 = 540.
			dent = left;
			if (!positive) 
				dent += indj;
		}
		return dent;
	}
	
	//=============================================================================
	//!		canFollowBreak()
	//=============================================================================
	private static boolean canFollowBreak(Span p) throws Exception 
	{
		// A break may follow only a non-deleted word of another type than 9752 whose next node is
		// also a non-deleted word.
		if (!CharKindTable.isWordKind(p.getTypeCode()))
			return false;
		if (p.isDeleted())
			return false;
		
		// A word ending in a hyphen or dash does not count
		char ch = p.getText().charAt(p.getText().length() - 1);
		switch (ch) {
		case '-':
		case '\u2013': 
		case '\u2014':
			return false;
		}
		if (p.getTypeCode() == 9752)
			return false;
		Span next = RangeCursor.nextNode((Span) p.getNext());
		if (next == null || !CharKindTable.isWordKind(next.getTypeCode()))
			return false;
		return !next.isDeleted();
	}
	
	//=============================================================================
	//!		hasRunBreak()
	//=============================================================================
	private static boolean hasRunBreak(BorderBox l) throws Exception 
	{
		Span w = RangeCursor.nextNode((Span) l.getFirstChild());
		// The first node must have type 12803, and a node must follow it.
		if (w.getTypeCode() != 12803)
			return false;
		Span p = RangeCursor.nextNode((Span) w.getNext());
		if (p == null)
			return false;
		BorderBox run = (BorderBox) w.getOwner();
		boolean sep = (run != (BorderBox) p.getOwner());
		boolean textLike = p.isTextLike();
		// In compat mode, a first node wider than the run counts on its own; otherwise the
		// following node must belong to another run and be text-like.
		if (l.getSettings().isCompat() && !(w.getWidth() <= l.getWidth()))
			return true;
		return sep && textLike;
	}
	
	//=============================================================================
	//!		endsWithSpace() -- TRUE if trailing spaces reach past the run's width
	//=============================================================================
	private static boolean endsWithSpace(BorderBox l) throws Exception 
	{
		if (!l.getSettings().isCompat())
			return false;

		// Only compat runs whose first node has text code 5121 are checked; the loop skips every
		// following node with that code.
		Span p = RangeCursor.nextNode((Span) l.getFirstChild());
		if (p.getTextCode() != 5121)
			return false;
		do {
			p = RangeCursor.nextNode((Span) p.getNext());
			if (p == null)
				return false;
		} while (p.getTextCode() == 5121);
		// When the node found is not text-like, its previous node's end index is compared with the
		// run width.
		Span actual = (p.isTextLike()) ? p : (Span) p.getPrev();
		boolean fits = actual.getEndIndex() <= l.getWidth();
		return !fits;
	}

	//=============================================================================
	//!		createLine()
	//=============================================================================
	private LinkLevel createLine(int top, int unit, int offset, long bias, Rect2 bounds) throws Exception 
	{
		// x first removes the low half of bias, which is added back below whenever bias is
		// non-zero.
		Rect2 rect= new Rect2(bounds.getStartIndex() - (int) bias, top, bounds.getWidth(), unit);
		// Without a context, without items, or with a single editable item, the line is one plain
		// rectangle.
		if (context == null || context.getItems().getCount() == 0) 
			return new LinkLevel(rect, unit);
		
		if (context.isSingleEditable()) 
			return new LinkLevel(rect, unit);
		
		if (!CollectionUtil.isZero(bias))
			rect = new Rect2(rect.getStartIndex() + (int) bias, rect.getTop() + (int) (bias >> 32), rect.getWidth(), rect.getHeight());
		
		int start = node.getLayoutParams().getGapStart();
		int end = node.getLayoutParams().getGapEnd();
		int lineTop = rect.getTop();
		int lineHeight = rect.getHeight();

		boolean actsLikeTextBox = node.getSettings().isCompat();
		// In compat mode the gap end is reduced by gapEnd0, and lineHeight shrinks to unit minus
		// that end, at least 1.
		if (actsLikeTextBox && end > 0) 
		{
			end -= node.getLayoutParams().gapEnd0;
			lineHeight = Math.max(1, unit - end);
		}

		int top2 = rect.getTop(); 
		int height = rect.getHeight() - end;

		// Only outside compat mode does the collected area skip the gap start as well.
		if (!actsLikeTextBox) 
		{
			top2 += start;
			height -= start;
		}
		// A unit of 1 ignores both gaps.
		if (unit == 1) { top2 = rect.getTop(); height = unit; }
		LinkLevel retval = context.collectRuns(rect, lineTop, lineHeight, top2, height, offset);

		// A short line is also probed at height 1000 and extended when that probe is filled.
		if (unit < 1000)
		{
			// The extra probe uses height 1000 and offset 999, and it extends the line only when
			// it is filled to its bottom.
			Rect2 extra = new Rect2(rect.getStartIndex(), rect.getTop(), rect.getWidth(), 1000);
			LinkLevel more = context.collectRuns(extra, lineTop, 1000, lineTop, 1000, 999);
			if (more.getEnd() == extra.getTop() + extra.getHeight())
				retval.extendTo(more.getEnd());
		}
		// The result is shifted back by both halves of bias.
		if (!CollectionUtil.isZero(bias)) 
			retval.shiftBy(-((int) bias), -((int) (bias >> 32)));
		return retval;
	}

	//-----------------------------------------------------------------------------
	//	Members
	//-----------------------------------------------------------------------------
	private BorderBox node;
	/**
	 * The index is created once per layouter and reused for every node it lays out.
	 */
	private NodeIndex breaker= new NodeIndex();
	/**
	 * Set at the start of each layout call; createLine treats null as having no items.
	 */
	private SpanEditor context;
};
