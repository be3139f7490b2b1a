/*
 * Holds a size fixed at construction, a visibility flag that starts false, and a colour value that
 * starts at DateTimeValue.DEFAULT; the flag and the colour can be changed later.
 */
package tika.words;

import tika.words.internal.DateTimeValue;

final class FillState
{
    private int size;
    private boolean visible;
    private DateTimeValue color;

    FillState(int version, int size)
    {
        this.size = size;

        color = DateTimeValue.DEFAULT;
    }

    final int getSize()
    {
        return size;
    }

    final DateTimeValue getColor()
    {
        return color;
    }

    final void setColor(DateTimeValue value)
    {
        color = value;
    }

    final boolean isVisible()
    {
        return visible;
    }

    final void setVisible(boolean value)
    {
        visible = value;
    }
}
