/*
 * Base for the navigators: create maps an integer axis to a navigator, and navigateWith builds a
 * new navigator through create for each nested step. Every such navigator gets the same model and
 * flag, so one setting governs a whole chain of navigation. Subclasses fill their result lists
 * through the add helpers, which turn transition keys into points with DataModel.findPoint.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

abstract class NavigatorBase
{
    private DataModel model;
    private boolean flagged;

    protected NavigatorBase(DataModel model, boolean flagged)
    {
        this.model = model;
        this.flagged = flagged;
    }

    public abstract ArrayList<DiagramNode> navigate(DiagramNode cp);

    /**
     * Axis 7 and any value not listed give EmptyAxis; these are the same numbers subclasses pass
     * to navigateWith, such as 8 in firstChild.
     */
    public static NavigatorBase create(DataModel model, int axis, boolean flagged)
    {
        switch (axis)
        {
            case 6:
                return new FollowingSiblingNavigator(model, flagged);
            case 5:
                return new FollowingNavigator(model, flagged);
            case 7:
                return new EmptyAxis(model, flagged);
            case 4:
                return new DescendantOrSelfNavigator(model, flagged);
            case 0:
                return new AncestorNavigator(model, flagged);
            case 8:
                return new ConnectedNodeAxis(model, flagged);
            case 1:
                return new AncestorOrSelfNavigator(model, flagged);
            case 2:
                return new AttributeNavigator(model, flagged);
            case 3:
                return new ChildrenNavigator(model, flagged);
            case 12:
                return new SelfAxis(model, flagged);
            case 9:
                return new FollowingSiblingAxis(model, flagged);
            case 10:
                return new PrecedingSiblingAxis(model, flagged);
            case 11:
                return new ChildAxis(model, flagged);
            default:
                return new EmptyAxis(model, flagged);
        }
    }

    protected final void addNode(ArrayList<DiagramNode> ret, Transition link)
    {
        link.getType();
        ret.add(this.model.findPoint(link.getFirstChild()));
    }

    /**
     * Skips the next-sibling point only when this is the last link and the navigator is flagged;
     * in every other case the point is added.
     */
    protected final void addNodeIfNotLast(ArrayList<DiagramNode> ret, Transition link, boolean last)
    {
        link.getType();
        if (last && this.flagged)
        {
            return;
        }
        ret.add(this.model.findPoint(link.getNextSibling()));
    }

    /**
     * Adds the point owning the link's source key, while addSource adds the point owning its
     * target key.
     */
    protected final void addTarget(ArrayList<DiagramNode> ret, Transition link)
    {
        link.getType();
        ret.add(this.model.findPoint(link.getSource()));
    }

    protected final void addSource(ArrayList<DiagramNode> ret, Transition link)
    {
        link.getType();
        ret.add(this.model.findPoint(link.getTarget()));
    }

    /**
     * Returns the first node the axis-8 navigator gives for p, or null when it gives none; the
     * ancestor and following navigators use it to step away from a node.
     */
    protected final DiagramNode firstChild(DiagramNode p)
    {
        ArrayList<DiagramNode> results = this.navigateWith(8, p);
        results.size();
        if (results.size() == 0)
        {
            return null;
        }
        return results.get(0);
    }

    protected final ArrayList<DiagramNode> navigateWith(int axis, DiagramNode next)
    {
        return create(this.model, axis, this.flagged).navigate(next);
    }

    protected final DataModel getModel()
    {
        return this.model;
    }

    protected final boolean isFlagged()
    {
        return this.flagged;
    }
}
