/*
 * Holds a list of drawable items plus size, visibility, lock and sequence settings, and makes deep
 * copies whose items are duplicated one by one. Width and height start at -1, and each of their
 * setters also records that the value was set explicitly.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class DrawingObject implements Cloneable
{
    final void addItem(Drawable g)
    {
        // Null items are ignored rather than added.
        if (g == null)
            return;
        CollectionUtil.add(items, g);
    }

    final DrawingObject deepCopy()
    {
        DrawingObject g;
        // The shallow clone shares the items list with the original, so the list is replaced below
        // with a new one of duplicated items; adding to one copy's list then does not change the
        // other's.
        g = (DrawingObject)memberwiseClone();
        if (g.items != null)
        {
            g.items = new ArrayList<Drawable>();
            for (Drawable item : items)
                CollectionUtil.add(g.items, item.duplicate());
        }
        return g;
    }

    final ArrayList<Drawable> getItems()
    {
        return items;
    }

    final double getWidth()
    {
        return width;
    }

    final void setWidth(double g)
    {
        width = g;
        // No method clears this flag, so isWidthSet tells an explicit width, even -1, from the
        // initial one.
        widthSet = true;
    }

    final double getHeight()
    {
        return height;
    }

    final void setHeight(double g)
    {
        height = g;
        heightSet = true;
    }

    final boolean isVisible()
    {
        return visible;
    }

    final void setVisible(boolean g)
    {
        visible = g;
    }

    final int getSequence()
    {
        return sequence;
    }

    final void setSequence(int g)
    {
        sequence = g;
    }

    final boolean isWidthSet()
    {
        return widthSet;
    }

    final boolean isHeightSet()
    {
        return heightSet;
    }

    final boolean isLocked()
    {
        return locked;
    }

    final void setLocked(boolean g)
    {
        locked = g;
    }

    private double height;
    private ArrayList<Drawable> items;
    private boolean visible;
    private double width;
    private boolean widthSet;
    private boolean heightSet;
    private boolean locked;
    private int sequence;
    {
        height = -1.0f;
        items = new ArrayList<Drawable>();
        visible = true;
        width = -1.0f;
        widthSet = false;
        heightSet = false;
        locked = false;
    }

    private Object memberwiseClone()
    {
        try
        {
            // Cannot throw here because the class implements Cloneable; the catch only satisfies
            // the checked exception.
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }

    }
}
