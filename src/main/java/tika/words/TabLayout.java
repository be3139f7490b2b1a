/*
 * Lays out tabs on a line in two phases. layoutTab resolves the stop through TabPosition and
 * finishes alignments 0 and 6 at once; for other alignments it saves the context, block start and
 * tab run. positionTab later sizes alignments 1, 2 and 3 from the text after the tab. Widths go to
 * a pending map, which getWidth reads and restoreWidths applies; reset clears the per-tab state
 * but not that map.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;

import java.util.HashMap;
import java.util.Iterator;

final class TabLayout {

    /**
     * Returns the tab end for alignments 0 and 6, and Integer.MAX_VALUE for an unreachable stop or
     * for a positional tab ending past the context width. It returns 0 when positionTab must
     * follow.
     */
    final int layoutTab(BorderBox context, int fixDiff, TabEntity tab,
			int tabStart) throws Exception
    {
	int offsetX = 0;
	if (context.isRightToLeft())
	    offsetX = context.getContainer().getWidth()
		    - context.getPositionFromEnd();
	else offsetX = context.getPosition();
	// If fixDiff equals the container start offset or the leading tab is suppressed, forRun gets a
	// block offset of 0 instead of fixDiff.
	boolean numberRun = (fixDiff == context.getContainer().getStartOffset());
	numberRun = (numberRun || isLeadingTabSuppressed(context));
	int blockDiff = (numberRun ? 0 : fixDiff);
	int cRun = tabStart;
	cRun += offsetX;
	TabPosition tPos;
	if (tab.isPositionalTab())
	    tPos = TabPosition.forTabStop(context, 
		(AbsoluteTabEntity)tab, cRun);
	else tPos = TabPosition.forRun(context, 
		tab, cRun - fixDiff, blockDiff);
	this.tabPosition = tPos.position;
	this.tabPosition = (this.tabPosition < 0 ? 0 : this.tabPosition);
	this.alignmentType = tPos.alignment;
	this.hasLeader = tPos.hasTab;
	if (this.hasLeader)
	    tab.setLeader(tPos.leader);
	if (tPos.isUnbounded()) {
	    storeWidth(tab, 0);
	    return Integer.MAX_VALUE;
	}
	this.context = context;
	this.blockStart = tabStart;
	switch (this.alignmentType) {
	    // Example: a stop distance of 1440 and a trailing space of 20 return 1460, which is stored
	    // minus the leading and trailing space.
	    case 0: case 6:
		cRun = tabPosition + tab.getTrailingSpace();
		storeWidth(tab, cRun);
		return cRun;
	    default: break;
	}
	// the remaining alignments are finished by positionTab
	tab.getParent();
	tab.getParagraphFormat();
	this.currentRun = tab;
	if (this.currentRun.isPositionalTab())
	    if (this.blockStart + this.tabPosition > context.getWidth())
		return Integer.MAX_VALUE;
	return 0;
    }

    /**
     * Sizes the tab saved by layoutTab and returns its end, blockStart plus the width. Alignment 2
     * ends the following text at the stop, 1 centers it on the stop, and 3 lines up the part
     * before the decimal separator.
     */
    final int positionTab(SpanEntity endRun, int endOffset) throws Exception {
	int curWidth = adjustForSpecialRuns(endRun, endOffset);
	if ((endOffset = curWidth - this.blockStart) < 0)
	    endOffset = 0;
	int tabWidth;
	switch (this.alignmentType) {
	    case 2:
		tabWidth = clampTab(this.tabPosition - endOffset, endOffset);
		break;
	    case 1:
		if (this.currentRun.isPositionalTab()
		    && this.blockStart + this.tabPosition > context.getWidth()) {
		    tabWidth = this.tabPosition;
		    break;
		}
		// Example: a stop of 1000, text of 400 and a trailing space of 20 give 1000 - 200 + 10 =
		// 810 before clamping.
		tabWidth = this.tabPosition - endOffset / 2;
		tabWidth = clampTab(tabWidth
			+ this.currentRun.getTrailingSpace() / 2, endOffset);
		break;
	    case 3:
		tabWidth = computeTabOffset(this.currentRun, endRun,
						curWidth, context);
		tabWidth = Math.max(0, this.tabPosition - tabWidth);
		break;
	    default:
		throw new IllegalStateException(
			"Unexpected tab stop alignment value.");
	}
	int requiredEnd = this.currentRun.getLeadingSpace()
		+ this.currentRun.getTrailingSpace();
	if (tabWidth < requiredEnd)
	    tabWidth = requiredEnd;
	CollectionUtil.checkpoint(1000);
	storeWidth(this.currentRun, tabWidth);
	return tabWidth + blockStart;
    }

    /**
     * Limits the tab width startOffset so that endOfTab of following text fits the context width,
     * or the overflow bound when the tab is within bounds and overflow is allowed. Example: with
     * blockStart 0 and bound 5000, a width of 3000 and text of 2500 end at 5500; if the tab end
     * lies before 5000, the width becomes 2500.
     */
    private int clampTab(int startOffset, int endOfTab)
    	throws Exception
    {
	    boolean allowOverflow =
		(this.context.getLayoutOptions().allowsTabOverflow());
	    if (this.isWithinBounds() && (startOffset < 0)
		    && !allowOverflow)
		return 0;
	     int boundPos = this.isWithinBounds() && allowOverflow ?
			  this.getRightBound() : context.getWidth();
	     if (((CellProperties)((TableRow)this.context.getOwnerRow())
		     .getCellProperties()).getOverflowWidth() <= 0)
		 this.isWithinBounds();
	     int tabEnd = blockStart + startOffset + endOfTab;
	     if (tabEnd <= boundPos)
		 return Math.max(startOffset, 0);
	     if (this.getTabEnd() < boundPos)
		 startOffset = boundPos - endOfTab - blockStart;
	     else if (allowOverflow) {
		 if (this.getRightBound() < this.getTabEnd())
		     startOffset = boundPos - endOfTab - blockStart;
		 else if (this.getRightBound() < tabEnd)
		     startOffset = this.getRightBound() - endOfTab - blockStart;
	     }
	     // If it is still negative, the width is what remains of the bound after the line's spans
	     // that fit, floored at 0.
	     if (startOffset < 0) {
		 SpanCursor crs;
		 crs = new SpanCursor(
			 (SpanEntity)this.currentRun.getLineStart(), null);
		 startOffset = measureFittingWidth(crs, 
			 boundPos - blockStart);
		 startOffset = Math.max(boundPos - startOffset -
			 blockStart, 0);
	     }
	     return startOffset;
	}

    /**
     * For a text-kind run, subtracts from endOffset the widths of the directly following spans
     * whose text code is 2048.
     */
    private static int adjustForSpecialRuns(SpanEntity run, int endOffset)
    	throws Exception
    {
	if (CharKindTable.isTextKind(run.getTypeCode())) {
	SpanEntity mRun = run.getNextSpan();
	while ((mRun != null) &&
		(mRun.getTextCode() == 2048))
	{
	    endOffset -= mRun.getWidth();
	    mRun = mRun.getNextSpan();
	}  }
	return endOffset;
    }

    /**
     * Writes pending widths only to active tabs owned by taBox, but clears every entry.
     */
    final void restoreWidths(BorderBox taBox) throws Exception
    {
	Iterator<TabEntity> tabs = this.pendingWidths.keySet().iterator();
	while (tabs.hasNext()) {
	    TabEntity tabRun = (TabEntity)tabs.next();
	    if (tabRun.isActive() && (tabRun.getParent() == taBox))
		tabRun.setWidth((int)this.
			pendingWidths.get(tabRun));
	}
	this.pendingWidths.clear();
    }

    final int getWidth(TabEntity run) throws Exception
    {
	if (this.pendingWidths.containsKey(run))
	    return (int)this.pendingWidths.get(run);
	else return (int)run.getWidth();
    }

    final void reset()
    {
        this.context = null;
        this.currentRun = null;
        this.blockStart = this.tabPosition = this.alignmentType = 0;
    }

    // width of the text in front of the decimal separator
    private int computeTabOffset(SpanEntity tabRun,
				 SpanEntity endRun,
				 int endOffset,
				 BorderBox tAreaPage) throws Exception
    {
        // Sums into leadVal the width from the line start up to the decimal separator. Once digits
        // have begun, it stops instead at the first other character that is not a group separator,
        // and non-word spans before any digit add their whole width. The sum is then shifted when
        // the aligned text would pass the available width.
        int leadVal = 0, curSpan = 0;
        int pageEnd = tAreaPage.getWidth();
        endRun.getTypeCode();
	endRun.isSpecialRun();
	SpanCursor crs = new SpanCursor((SpanEntity)tabRun.getLineStart(),
		null);
	crs.startFromBegin();
	SpanEntity run = (SpanEntity)crs.currentNode();
	char decSep = NumberParser.getDecimalSeparator();
	char gSep = NumberParser.getGroupSeparator();
	boolean isSet = CharKindTable.isWordKind(crs.
		currentNode().getTypeCode());
	isSet = (isSet && Character.isDigit(run.getText().charAt(0)));
	int rest = 0;
	while (crs.currentNode() != endRun) {
	    if (CharKindTable.isWordKind(crs.currentNode().getTypeCode()))
	    { int revCh = 0;
		if (crs.getCharacter() == decSep) // decimal separator
		    revCh = 1;
		else if (isSet && !Character.isDigit(crs.getCharacter())
			&& (crs.getCharacter() != gSep))
		    revCh = 1;
		  if (revCh != 0) {
		      leadVal += rest;
		      break;
		  }
		else {
		    if (!isSet && Character.isDigit(crs.getCharacter()))
			isSet = true;
		    crs.currentNode().getTypeCode();
		    rest += crs.getSpanLength();
		    if (crs.isAtLast()) {
		      leadVal += crs.currentNode().getWidth();
		      rest = 0;
		    }
		    if (!crs.moveNext())
			break;
		}
	    }
	    else {
		if (isSet)
		    break;
		leadVal += crs.currentNode().getWidth3();
		if (!crs.moveNextSpan())
		    break;
	    }
	}
        // Example: a stop of 3000, text ending 1500 past blockStart, leadVal 500 and 3500
        // available give tail 4000, which overflows. So 1000 is returned, and the tab width of
        // 2000 ends the text at 3500.
        int curOff = endOffset - this.blockStart;
        int tail = this.tabPosition + curOff - leadVal;
	int avail = pageEnd - this.blockStart;
	if (tail <= avail)
	    return leadVal;
	boolean stickyTab =
	    (tabRun.getParent().getContainer().getKind() == 16);
	// When overflow is disallowed and the stop itself lies past the available width, only
	// container kind 16 with a border set shifts the result, by a further 4000.
	if (this.tabPosition > avail
	    && !tabRun.getLayoutOptions().allowsTabOverflow()) {
	    if (stickyTab && tabRun.isBorderSet())
		return leadVal + tail - avail - 4000;
	    return leadVal;
	}
	if (curOff <= avail)
	    return leadVal + tail - avail;
	this.tabBeyondMargin = !tabRun.isBorderSet();
	curSpan = measureFittingWidth(crs, avail);
	return curSpan + this.tabPosition - avail;
    }

    final TabEntity getCurrentRun()
    {
	return currentRun;
    }

    final int getTabPosition()
    {
	return tabPosition;
    }
    final boolean hasLeader()
    {
	return hasLeader;
    }
    final int getAlignmentType()
    {
	return alignmentType;
    }

    /**
     * Rewinds and adds span lengths until the next one would exceed width: spans 100, 200 and 300
     * with width 350 give 300, and a first span that is too wide gives 0.
     */
    private static int measureFittingWidth(SpanCursor crs, int width)
		throws Exception
    {
	int minLen = 0;
	crs.startFromBegin();
	do {
	    int span = crs.getSpanLength();
	    if (minLen + span > width)
		break;
	    minLen += span;
	} while (crs.moveNext());
	return minLen;
    }

    final boolean isTabBeyondMargin()
    {
	return this.tabBeyondMargin;
    }

    /**
     * True only when the overflow width is nonzero and the tab end lies between the context width
     * and the right bound, both inclusive.
     */
    final boolean isWithinBounds() throws Exception {

	    final int overflow =
	    ((CellProperties)((TableRow)this.context.getOwnerRow())
		    .getCellProperties()).getOverflowWidth();
	    if (overflow == 0)
		return false;
	    else if (this.context.getWidth() <=
		    this.getTabEnd() &&
		    this.getTabEnd() <= this.getRightBound())
		return true;
	    else return false;
	}
    
    private int getTabEnd() {
	return this.blockStart + this.tabPosition;
	}
    private int
	    getRightBound() throws Exception {
		return this.context.getWidth() +
		    ((CellProperties)((TableRow)this.context.getOwnerRow())
		    .getCellProperties()).getOverflowWidth();
	}

    private void storeWidth(TabEntity run, int width)
    {
	this.pendingWidths.put(run, Math.max(0, width - run.getLeadingSpace() -
		run.getTrailingSpace()));
    }
    
    /**
     * True only when DoNotSuppressIndentation is set and this first line belongs to a list
     * paragraph whose row width value and left offset are both negative.
     */
    private static boolean isLeadingTabSuppressed(BorderBox context)
	    throws Exception
    {
	if (context.getLayoutOptions().getDoNotSuppressIndentation()) {
	    TableRow row =
	    (TableRow)context.getOwnerRow();
	    if (((CellProperties)row.getCellProperties()).
		isListParagraph() &&
		(context.isFirstLine()) &&
		(((TableRow)context.getOwnerRow())
		.getWidthValue() < 0) &&
		(((TableRow)context.getOwnerRow())
		.getLeftOffset() < 0))
		return true;
	}
	    return false;
    }

    // PRIVATE FIELDS
    
    private HashMap<TabEntity, Integer> pendingWidths =
    	new HashMap<TabEntity, Integer>();
    private BorderBox context;
    private TabEntity currentRun;
    private int tabPosition, alignmentType;
    private boolean hasLeader, tabBeyondMargin;
    private int blockStart;
}
