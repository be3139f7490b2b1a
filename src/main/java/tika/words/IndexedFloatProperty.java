/*
 * Adapts a typed value of a ConstraintSet to SectionNode2 in the same way as FloatPropertyHolder.
 * Every coordinate getter and setter goes to the owner by the type of the token built in the
 * constructor. Left, top and bottom share one value and right is fixed at positive infinity. It
 * keeps no child vertex, so getItems yields no keyframes. Visibility, lock and layout calls do
 * nothing, and refresh resets the owner's guides.
 */
package tika.words;

import java.util.ArrayList;

/**
 * Section node backed by one typed value of a constraint set, without items.
 */
final class IndexedFloatProperty implements SectionNode2
{
    public IndexedFloatProperty(ConstraintSet owner, int holdType)
    {
        this.owner = owner;
        // holdType only keys the value; the token's name comes from the height source even though
        // no child of it is taken.
        property = new TextToken(holdType, 0, owner.getHeightSource().getName());
    }

    private ConstraintSet owner;
    private TextToken property;
    

    @Override
    public final TextToken getBorder()
    {
        return property;
    }

    @Override
    public final int getType()
    {
        return property.getType();
    }

    @Override
    public final float getLeft()
    {
        return owner.getOrValue(property.getType());
    }

    @Override
    public final void setLeft(float value)
    {
        // setTop delegates here, so setting either changes what getTop, getLeft and getBottom all
        // return.
        owner.setValue(property.getType(), value);
    }

    @Override
    public final float getTop()
    {
        return getLeft();
    }

    @Override
    public final void setTop(float value)
    {
        setLeft(value);
    }

    @Override
    public final float getBottom()
    {
        return getLeft();
    }

    @Override
    public final float getRight()
    {
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public final boolean isHidden()
    {
        return true;
    }

    @Override
    public final void setHidden(boolean value)
    {
    }

    @Override
    public final void setLocked(boolean value)
    {
    }

    @Override
    public final Element2 getBorderStyle()
    {
        return owner.getWidthSource();
    }

    @Override
    public final void relayout()
    {
    }

    @Override
    public final void refresh()
    {
        owner.resetGuides();
    }

    /** Always returns an empty list. */
    @Override
    public final ArrayList<Keyframe> getItems()
    {
        return new ArrayList<Keyframe>();
    }
    

    @Override
    public final ValueKeyframe getOwner()
    {
        return null;
    }
    @Override
    public final boolean isEnabled()
    {
        return false;
    }
    @Override
    public final void setLocked2(boolean value)
    {
    }
}
