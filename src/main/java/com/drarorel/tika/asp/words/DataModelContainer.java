/*
 * Holds one data model's points, transitions, shape, background, text model and two flags;
 * DataModel reads the points and transitions arrays. Getters return and setters store array
 * references as given, so later changes to a caller's array show through here.
 */
package com.drarorel.tika.asp.words;

final class DataModelContainer extends BaseNode
{
    /**
     * DataModel scans these in order, so when two points share an owner key the first one wins.
     */
    private DiagramNode[] points;
    private Transition[] transitions;
    private ShapeBase shape;
    private DataModelBackground background;
    private ShapeFormatHolder textModel;
    private boolean marked;
    private boolean hidden;

    final DiagramNode[] getPoints()
    {
        return points;
    }

    final void setPoints(DiagramNode[] points)
    {
        this.points = points;
    }

    final Transition[] getTransitions()
    {
        return transitions;
    }

    final void setTransitions(Transition[] transitions)
    {
        this.transitions = transitions;
    }

    final ShapeBase getShape()
    {
        return shape;
    }

    final void setShape(ShapeBase shape)
    {
        this.shape = shape;
    }

    final boolean isMarked()
    {
        return marked;
    }

    /**
     * Sets marked to true whatever flag is passed; no member here sets it back to false.
     */
    final void markAsChanged(boolean flag)
    {
        marked = true;
    }

    final ShapeFormatHolder getTextModel()
    {
        return textModel;
    }

    final void setTextModel(ShapeFormatHolder textModel)
    {
        this.textModel = textModel;
    }

    final DataModelBackground getBackground()
    {
        return background;
    }

    final void setBackground(DataModelBackground background)
    {
        this.background = background;
    }

    final boolean isHidden()
    {
        return hidden;
    }

    final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

}
