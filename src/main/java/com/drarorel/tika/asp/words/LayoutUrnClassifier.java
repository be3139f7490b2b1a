/*
 * Sorts diagram layout URIs into built-in, optional or unknown by where their fragment-free form
 * sits in one 79-entry table. Positions 0 to 49 are built-in, and positions 50 to 78 are optional.
 * An id in neither range, meaning one missing from the table, is unknown. Each check strips the
 * fragment by itself, so isUnknownLayout strips it twice.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class LayoutUrnClassifier
{
	/**
	 * Private, and reached only through isUnknownLayout.
	 */
	private static boolean isBuiltInLayout(String layourUri)
	{
		String layoutId = stripUrnFragment(layourUri);
        
        // Cases 0 through 49 cover the first fifty entries, from the default layout through
        // cycle4.
        switch (LAYOUT_URNS.indexOf(layoutId))
        {
	        case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
				return true;
	        default:
	        	return false;
        }
	}

	/**
	 * Cases 50 through 78 cover the last 29 entries, from LinedList through pyramid4; an id among
	 * the first fifty returns false here.
	 */
	public static boolean isOptionalLayout(String layourUri)
	{
		String layoutId = stripUrnFragment(layourUri);
        
        switch (LAYOUT_URNS.indexOf(layoutId))
        {
	        case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
				return true;
	        default:
	        	return false;
        }
	}
	
    /**
     * True only when the stripped id matches no table entry, since the two ranges together cover
     * all 79 positions. A null uri throws NullPointerException inside stripUrnFragment.
     */
    public static boolean isUnknownLayout(String layourUri)
	{
		return !isBuiltInLayout(layourUri) &&
			!isOptionalLayout(layourUri);
	}

    /**
     * Cuts the URI at its first '#', so a URI ending in list1#extra becomes the plain list1 id.
     * The index > 0 test leaves a string that starts with '#' whole, and a URI without '#' (index
     * -1) comes back unchanged.
     */
    private static String stripUrnFragment(String uri)
    {
        int index = uri.indexOf('#');
        if (index > 0)
        {
        	// The end bound of substring is exclusive, so the '#' itself is dropped; adding 0
        	// leaves the index as it is.
        	return uri.substring(0, index + 0);
        }
		
		return uri;
	}
	
	
    /**
     * Positions decide the classification: inserting an entry before index 50 pushes a built-in
     * entry across the boundary into the optional range, so both switch ranges must move with any
     * change.
     */
    private static final KeywordTable LAYOUT_URNS = new KeywordTable(
        new String[]
        {
        	"urn:microsoft.com/office/officeart/2005/8/layout/default",
        	"urn:microsoft.com/office/officeart/2008/layout/AlternatingHexagons",
        	"urn:microsoft.com/office/officeart/2005/8/layout/vList2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/list1",
        	"urn:diagrams.loki3.com/VaryingWidthList",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hList1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/lProcess2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/vList5",
        	"urn:microsoft.com/office/officeart/2005/8/layout/chevron2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/vList6",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hList6",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hList3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/pyramid2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/target3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/process1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/process3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hProcess9",
        	"urn:microsoft.com/office/officeart/2009/3/layout/IncreasingArrowsProcess",
        	"urn:microsoft.com/office/officeart/2011/layout/ConvergingText",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hProcess11",
        	"urn:microsoft.com/office/officeart/2005/8/layout/chevron1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/chevronAccent+Icon",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hChevron3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/lProcess3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/process2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/vProcess5",
        	"urn:microsoft.com/office/officeart/2005/8/layout/lProcess1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/process5",
        	"urn:microsoft.com/office/officeart/2005/8/layout/bProcess3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hProcess7",
        	"urn:microsoft.com/office/officeart/2005/8/layout/arrow2",
        	"urn:microsoft.com/office/officeart/2009/3/layout/DescendingProcess",
        	"urn:microsoft.com/office/officeart/2005/8/layout/bProcess2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/balance1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/funnel1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/gear1",
        	"urn:microsoft.com/office/officeart/2009/3/layout/PlusandMinus",
        	"urn:microsoft.com/office/officeart/2005/8/layout/arrow6",
        	"urn:microsoft.com/office/officeart/2005/8/layout/arrow3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/arrow4",
        	"urn:microsoft.com/office/officeart/2005/8/layout/target2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/target1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/chart3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/venn1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/venn2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/rings+Icon",
        	"urn:microsoft.com/office/officeart/2005/8/layout/matrix3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/matrix1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/matrix2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/cycle4",
        	"urn:microsoft.com/office/officeart/2008/layout/LinedList",
        	"urn:diagrams.loki3.com/BracketList",
        	"urn:microsoft.com/office/officeart/2011/layout/TabList",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hList9",
        	"urn:microsoft.com/office/officeart/2008/layout/VerticalAccentList",
        	"urn:microsoft.com/office/officeart/2008/layout/VerticalCircleList",
        	"urn:microsoft.com/office/officeart/2009/3/layout/StepUpProcess",
        	"urn:microsoft.com/office/officeart/2005/8/layout/StepDownProcess",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hProcess4",
        	"urn:microsoft.com/office/officeart/2008/layout/IncreasingCircleProcess",
        	"urn:microsoft.com/office/officeart/2009/3/layout/PieProcess",
        	"urn:microsoft.com/office/officeart/2011/layout/InterconnectedBlockProcess",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hProcess6",
        	"urn:microsoft.com/office/officeart/2008/layout/CircleAccentTimeline",
        	"urn:microsoft.com/office/officeart/2011/layout/CircleProcess",
        	"urn:microsoft.com/office/officeart/2009/3/layout/SubStepProcess",
        	"urn:microsoft.com/office/officeart/2009/3/layout/PhasedProcess",
        	"urn:microsoft.com/office/officeart/2009/3/layout/RandomtoResultProcess",
        	"urn:microsoft.com/office/officeart/2009/layout/CircleArrowProcess",
        	"urn:microsoft.com/office/officeart/2005/8/layout/cycle8",
        	"urn:microsoft.com/office/officeart/2011/layout/HexagonRadial",
        	"urn:microsoft.com/office/officeart/2005/8/layout/hierarchy4",
        	"urn:microsoft.com/office/officeart/2005/8/layout/architecture",
        	"urn:microsoft.com/office/officeart/2009/3/layout/CircleRelationship",
        	"urn:microsoft.com/office/officeart/2009/3/layout/OpposingIdeas",
        	"urn:microsoft.com/office/officeart/2005/8/layout/equation1",
        	"urn:microsoft.com/office/officeart/2005/8/layout/equation2",
        	"urn:microsoft.com/office/officeart/2005/8/layout/venn3",
        	"urn:microsoft.com/office/officeart/2005/8/layout/pyramid4"
        }
    );
}
