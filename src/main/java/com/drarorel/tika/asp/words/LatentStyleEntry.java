/*
 * Holds one latent style's settings: an identifier, a priority and four flags. Identifier, hidden
 * and priority are set only by the constructor, while semiHidden, quickFormat and locked also have
 * setters.
 */
package com.drarorel.tika.asp.words;

final class LatentStyleEntry implements Cloneable
{
    /**
     * Only 4094 is rejected. Every other identifier, including negative ones, is accepted.
     */
    LatentStyleEntry(int identifier, boolean hidden, boolean semiHidden, boolean quickFormat, int priority, boolean locked)
    {
        // The check runs before any field is assigned, so a rejected identifier produces no object
        // at all.
        if (identifier == 4094) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: styleIdentifier");
        }

        this.styleId = identifier;
        this.priority = priority;
        this.hidden = hidden;
        this.quickFormat = quickFormat;
        this.locked = locked;
        this.semiHidden = semiHidden;
    }

    /**
     * All fields are primitives, so the shallow clone is a full independent copy.
     */
    final LatentStyleEntry copy() {
        return (LatentStyleEntry)memberwiseClone();
    }

    final int getStyleIdentifier()
    {
        // LatentStyleEntries keys its map by this value, so two entries with the same identifier
        // replace each other there.
        return styleId;
    }

    final boolean isHidden()
    {
        return hidden;
    }

    final boolean isSemiHidden()
    {
        return semiHidden;
    }

    final void setSemiHidden(boolean value)
    {
        semiHidden = value;
    }

    final boolean isQuickFormat()
    {
        return quickFormat;
    }

    final void setQuickFormat(boolean value)
    {
        quickFormat = value;
    }

    final int getPriority()
    {
        return priority;
    }

    final boolean isLocked()
    {
        return locked;
    }

    final void setLocked(boolean value)
    {
        locked = value;
    }


    private int styleId;
    private boolean hidden;
    private boolean semiHidden;
    private boolean quickFormat;
    private int priority;
    private boolean locked;


    private Object memberwiseClone() {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
