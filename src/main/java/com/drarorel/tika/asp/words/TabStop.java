package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/** Represents a single tab stop. */
public final class TabStop implements Cloneable {
    /**
     * Fields stay zero: position 0, LEFT alignment, NONE leader.
     */
    TabStop() {}

    public TabStop(double position) {
        // Zero alignment and leader are LEFT and NONE.
        this(position, TabAlignment.LEFT, TabLeader.NONE);
    }

    /**
     * Creates a tab stop at the specified position.
     *
     * @param position    The position of the tab stop.
     * @param alignment    The alignment for the tab stop.
     * @param leader    The leader for the tab stop.
     */
    public TabStop(double position, int alignment, int leader)
    {
        // The position is stored in whole twips and getPosition divides by 20, so a stop stored as
        // 730 twips reports 36.5.
        this(NodeUtils.toTwips(position), alignment, leader);
    }

    TabStop(int positionTwips, int alignment, int leader)
    {
        this.positionTwips = positionTwips;
        this.alignment = alignment;
        this.leader = leader;
    }

    final TabStop copy()
    {
        // All fields are primitives, so the shallow clone is a fully independent stop.
        return (TabStop)memberwiseClone();
    }

    /**
     * Tells you whether the specified object is equal to the current one.
     *
     * @param rhs The object to compare with the current one.
     */
    public final boolean equals(TabStop rhs)
    {
        // Compares flags and flagged too, but not modified.
        if (positionTwips == rhs.positionTwips
                && alignment == rhs.alignment
                && leader == rhs.leader
                && flags == rhs.flags
                && flagged == rhs.flagged)
            return true;
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Mixes exactly the fields equals compares, so equal stops hash alike.
        int result = positionTwips;
        result = (result * 397) ^ alignment;
        result = (result * 397) ^ leader;
        result = (result * 397) ^ flags;
        result = (result * 397) ^ com.drarorel.tika.asp.words.internal.BooleanHasher.hash(flagged);
        return result;
    }

    /** Gets the position of the tab stop. */
    public final double getPosition()
    {
        return positionTwips / 20d;
    }

    /** Gets or sets the alignment for the tab stop. */
    public final int getAlignment()
    {
        return alignment;
    }

    public final void setAlignment(int value)
    {
        alignment = value;
    }

    /** Gets or sets the leader for the tab stop. */
    public final int getLeader()
    {
        return leader;
    }

    public final void setLeader(int value)
    {
        leader = value;
    }

    /** Returns true if this tab stop clears all tabs at the current position. */
    public final boolean isClear()
    {
        return alignment == com.drarorel.tika.asp.words.TabAlignment.CLEAR;
    }

    private int positionTwips;
    private int alignment;
    private int leader;
    private int flags;
    private boolean flagged;
    private boolean modified;

    /**
     * Gets the tab position.
     */
    final int getPositionTwips()
    {
        return positionTwips;
    }

    /**
     * Sets the tab position.
     */
    final void setPositionTwips(int positionTwips)
    {
        // TabStopCollection keys a stop by its position when it is added. Changing the position
        // afterwards leaves the stop under the old key.
        this.positionTwips = positionTwips;
    }

    final int getFlags()
    {
        return flags;
    }

    final void setFlags(int flags)
    {
        this.flags = flags;
    }

    final boolean isFlagged()
    {
        return flagged;
    }

    final void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    final boolean isModified()
    {
        return modified;
    }

    final void markModified(boolean value)
    {
        this.modified = true;
    }

    protected final Object memberwiseClone()
    {
        try
        {
            // Cannot fail while the class implements Cloneable; the catch only satisfies the
            // checked exception.
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
