/*
 * Resolves how far a tab reaches from its start, together with its alignment, its leader and a
 * hasTab flag. forRun chooses among explicit stops, the hanging-indent region and the next default
 * stop, while forTabStop handles positional tabs. Integer.MAX_VALUE marks a stop that cannot be
 * reached.
 */
package tika.words;

final class TabPosition
{

    /**
     * offset is where the tab starts after its leading space, while a returned position is
     * measured from absStart.
     */
    static TabPosition forRun(BorderBox context, SpanEntity run,
			      int absStart, int blockStart) throws Exception
    {
	boolean tabSep = (run.getTextCode() == 5121);
	int offset = absStart + run.getLeadingSpace();
	TableRow table = (TableRow)context.getOwnerRow();
	CellProperties cell = (CellProperties)table.getCellProperties();
	boolean charRun = cell.getTabStops().hasHangingTab() && tabSep;
	int charAlign = alignPadding(context.getOwnerNode().getDocument().
				     getSettings().getDefaultTabStop(), offset);
	int tabIndex = findTabIndex(offset, tabSep, charRun, cell);
	int tabDist = (tabIndex < 0 ? (-1) :
		       cell.getTabStops().getPositions()[tabIndex] - offset);
	int rowWidth = (!context.isFirstLine() ? 0 :
			table.getWidthValue());
	int inTblRegion = 0, gDiff = 0;
	// first line with a hanging indent
	if (context.isFirstLine() && (rowWidth < 0)) {
	    rowWidth += blockStart;
	    inTblRegion = (table.getLeftOffset() + run.getLeadingSpace() -
			    rowWidth - offset);
            gDiff = (charRun ? Math.max(tabDist, inTblRegion) : 0);
	    if (charRun)
		return new TabPosition(gDiff, 0, 0, false);
	    if (inTblRegion > 0) {
		LayoutOptions props = context.getLayoutOptions();
		boolean justify = (props.getHangingIndentOption() ||
			   (cell.isListParagraph() && props.getListIndentOption()
			    && tabSep));
		boolean fixDist = (tabIndex < 0);
		boolean tooFar = (justify ?
			  (fixDist && inTblRegion < charAlign) :
			  (fixDist || inTblRegion < tabDist));
		if (tooFar)
		    return new TabPosition(inTblRegion, 0, 0, false);
	    }
	}
	if (tabIndex >= 0) {
	    int curAlign = (tabSep ? 0 :
			    cell.getTabStops().getAlignments()[tabIndex]);
	    int curLead = cell.getTabStops().getLeaders()[tabIndex];
	    // Measured from absStart, so the stop distance includes the run's leading space.
	    offset = cell.getTabStops().getPositions()[tabIndex] - absStart;
	    return new TabPosition(offset, curAlign, curLead, true);
	}
	else return new TabPosition(charAlign + run.getLeadingSpace(),
				    0, 0, false);
    }
 
    /**
     * For a hanging tab run, returns the hanging tab index. Otherwise it returns 0 when a tabSep
     * run's first stop is at or past offset, or else the first stop beyond offset whose alignment
     * isn't 4 and which isn't the hanging stop, or -1 if there is none.
     */
    private static int findTabIndex(int offset, boolean tabSep,
				    boolean charRun, CellProperties cell)
    {
	if (charRun)
	    return cell.getTabStops().getHangingTabIndex();
	if (cell.getTabStops().getCount() > 0) {
	    if ((cell.getTabStops().getPositions()[0] >= offset) && tabSep)
		return 0;
	} 
	for (int ii = 0; ii < cell.getTabStops().getCount(); ii++)
	{
	    if ((cell.getTabStops().getPositions()[ii] > offset) &&
		(cell.getTabStops().getAlignments()[ii] != 4) &&
		(ii != cell.getTabStops().getHangingTabIndex()))
	    {
		return ii;
	    }
	}
	return (-1);
    }
    
    /**
     * Alignment 0 aims at the context position, 1 at a center point, and 2 at the smaller of the
     * remaining width and the container width. A target closer than the required space becomes
     * Integer.MAX_VALUE.
     */
    static TabPosition forTabStop(BorderBox context,
	    AbsoluteTabEntity atab, int curOffset) throws Exception
    {
	int alignment = 0, lead = 0, offset;
	switch (atab.getAlignment()) {
	    case 0:
		offset = context.getPosition();
		break;
	    case 1:
		if (atab.getTabPosition() == 0) {
		    offset = ((context.getContainer().getWidth() +
			    context.getPosition()) / 2);
		    if (context.isFirstLine())
			if (((TableRow)context.getOwnerRow()).getWidthValue() > 0)
			    offset -= ((TableRow)context.
				    getOwnerRow()).getWidthValue() / 2;
		}
		else offset = context.getContainer().getWidth() / 2;
		lead = atab.getLeadingSpace();
		break;
	    case 2:
		offset = Math.min(remainingWidth(context),
			context.getContainer().getWidth());
		lead = atab.getLeadingSpace() + atab.getTrailingSpace();
		break;
	    default:
		throw new IllegalStateException(
			"Unexpected alignment value.");
	}
	offset -= curOffset;
	if (offset < lead)
	    offset = Integer.MAX_VALUE;
	return new TabPosition(offset, atab.getAlignment(), 
		atab.getLeader(), true);
    }
    
    
    final boolean isUnbounded()
    {
	if (this.position == Integer.MAX_VALUE)
	    return true;
	return false;
    }

    private static int remainingWidth(BorderBox context) throws Exception
    {
	if (context.isRightToLeft())
	    return (context.getContainer().getWidth() - context.getPosition());
	else return context.getPositionFromEnd();
    }
    
    private TabPosition(int distance, int type, int leader, boolean isTab)
    {
	this.position = distance;
	this.alignment = type;
	this.leader = leader;
	this.hasTab = isTab;
    }
    
    /**
     * Gives the distance from length to the next multiple of decimal, or a full step when length
     * is already on one: with 720, a length of 1000 gives 440 and 1440 gives 720. A nonpositive
     * step gives 0.
     */
    private static int alignPadding(int decimal, int length)
    {
	if (decimal <= 0)
	    return 0;
	int block = (int)Math.ceil((double)length / (double)decimal);
	int pad = block * decimal - length;
	return (int)(pad == 0 ? decimal : pad);
    }

    // PUBLIC FIELDS

    public int position, alignment, leader;
    public boolean hasTab;
}
