/*
 * Adapts one typed value of a ConstraintSet to SectionNode2. The token built in the constructor
 * carries the type, and every coordinate getter and setter reads or writes the owner through that
 * type. Left, top and bottom all show the same value and right is positive infinity. getItems
 * turns a finite value into one keyframe tied to the child vertex picked at construction.
 * Visibility, lock and layout calls have no effect, and refresh resets the owner's guides.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

/**
 * Section node backed by one typed value of a constraint set.
 */
final class FloatPropertyHolder implements SectionNode2
{
    public FloatPropertyHolder(int heightBase, ConstraintSet owner)
    {
        this.owner = owner;
        // heightBase is used twice: as the child index into the height source and as the token
        // type that keys the owner's value.
        range = owner.getHeightSource().getChild(heightBase);
        property = new TextToken(heightBase, 0, owner.getHeightSource().getName());
    }

    private ConstraintSet owner;
    private LayoutVertex range;
    private TextToken property;

    @Override
    public final int getType()
    {
        return property.getType();
    }

    @Override
    public final TextToken getBorder()
    {
        return property;
    }

    @Override
    public final float getLeft()
    {
        return owner.getOrValue(property.getType());
    }

    @Override
    public final void setLeft(float value)
    {
        // setTop goes through here as well, so writing either one changes what getLeft, getTop and
        // getBottom return.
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

    /** Returns a single keyframe for the value, or none when it is infinite. */
    @Override
    public final ArrayList<Keyframe> getItems()
    {
        ArrayList<Keyframe> list = new ArrayList<Keyframe>();
        // Reads through getValueFor, not the getOrValue used by the getters. An infinite value
        // gives an empty list; a finite one such as 12.5 gives one keyframe at 12.5 on range.
        if (!Float.isInfinite(owner.getValueFor(property.getType())))
            CollectionUtil.add(list, new SimpleKeyframe(owner.getValueFor(property.getType()), range));
        return list;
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
