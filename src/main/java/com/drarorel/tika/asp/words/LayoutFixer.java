/*
 * Picks the diagram layout root for the context's layout id and, for the two ids in LAYOUT_URNS,
 * returns a trimmed copy instead. Each trim walks a fixed path of child indices, checking the
 * exact child count and kind at every step, and returns the untrimmed root on the first mismatch.
 * Any exception is logged through the error reporter and also yields the untrimmed root.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class LayoutFixer
{
    public LayoutFixer(RenderContext2 context)
    {
        this.context = context;
    }

    public final DiagramLayoutNode resolveLayout()
    {
        try
        {
            // Index 0 is the list1 id and index 1 the chevron2 id; every other id takes the
            // default branch unchanged.
            switch (LAYOUT_URNS.indexOf(this.context.getLayoutId()))
            {
    	        case 0:
    	        	return trimList1Layout(this.context.getLayoutDefinition().getRootNode());
    	        case 1:
    	        	return trimChevronLayout(this.context.getLayoutDefinition().getRootNode());
    	        default:
	    	        return this.context.getLayoutDefinition().getRootNode();
    	    }
        }
        catch (Exception ex)
        {
        	this.context.getErrorReporter().logException(ex);
        	return this.context.getLayoutDefinition().getRootNode();
        }
    }

    private static DiagramLayoutNode trimList1Layout(DiagramLayoutNode layout)
    {
	    DiagramLayoutNode result = (DiagramLayoutNode)layout.copy();

	    // Expects the copy's root to have exactly 7 children, with a kind-2 item at index 4.
	    KeyframeTrack group = (KeyframeTrack)findChildAt(
            result.getChildren(), 7, 4, 2);
	
	    if (group == null)
            return layout;
	
        // Applies only to exactly 20 constraints; the four removals leave 16.
        if (group.getItems().size() != 20)
            return layout;
	
        // remove from the highest index down so the lower indices stay valid
        group.getItems().remove(14);
        // Removing 14 first keeps 13, 7 and 6 pointing at their starting positions; removing 6
        // first would shift the item at 14 down to 13.
        group.getItems().remove(13);
        group.getItems().remove(7);
        group.getItems().remove(6);
	
	    return result;
    }

    private static DiagramLayoutNode trimChevronLayout(DiagramLayoutNode layout)
    {
        DiagramLayoutNode result = (DiagramLayoutNode)layout.copy();

	    // The path is fixed: a root of 7 children, index 6 of kind 5; then 2 children, index 0 of
	    // kind 3; then 7 children, index 5 of kind 3; then 6 children, index 5 of kind 7.
	    DiagramForEach group = (DiagramForEach)findChildAt(
            result.getChildren(), 7, 6, 5);
	
	    if (group == null)
            return layout;

        DiagramLayoutNode compound = (DiagramLayoutNode)findChildAt(
            group.getChildren(), 2, 0, 3);
	
	    if (compound == null)
		    return layout;

        DiagramLayoutNode shape = (DiagramLayoutNode)findChildAt(
            compound.getChildren(), 7, 5, 3);
	
	    if (shape == null)
		    return layout;
	
        PointList shapePath = (PointList)findChildAt(
            shape.getChildren(), 6, 5, 7);
        if (shapePath == null)
            return layout;
	
        // Only a path of exactly six points is trimmed; any other count returns the untrimmed
        // root.
        if (shapePath.getPoints().size() != 6)
            return layout;
	
	    NodeUtils.removeRange(shapePath.getPoints(), 0, 5);
	
        return result;
    }

    /**
     * maxCount must equal the list size exactly rather than bound it; p1 is the index and p2 the
     * required kind. Every call passes a p1 below its maxCount, so get stays in range once the
     * size matches.
     */
    private static DiagramLayoutItem findChildAt(ArrayList<DiagramLayoutItem> children,
    	int maxCount, int p1, int p2)
    {
        if (children.size() != maxCount)
		    return null;
	
        DiagramLayoutItem result = children.get(p1);
        if (result.getKind() != p2)
    		return null;

	    return result;
    }


    /**
     * Order matters: the case labels in resolveLayout are positions in this table.
     */
    private static final KeywordTable LAYOUT_URNS = new KeywordTable(
        "urn:microsoft.com/office/officeart/2005/8/layout/list1",
        "urn:microsoft.com/office/officeart/2005/8/layout/chevron2"
    );

    private RenderContext2 context;
}
