package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/** Holds a set of eight BorderStyle objects. */
final class Borders extends PropertiesBase
{

    /** Creates a new Borders collection with all borders set to the empty border. */
    Borders(LayoutPropertyPools owner, boolean precomputeHash)
    {
        super(owner);

        // This computes the hash once at construction. Both shared defaults and the null fallback
        // in intern pass true here.
        if (precomputeHash)
            hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (!isEquivalent(obj))
            return false;

        Borders other = (Borders)obj;
        return objectArraysEqual(borders, other.borders);
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }

    /** Adds the fields of this object to the current hash calculation. */
    @Override
    protected final void addHashFields()
    {
        addHashObjects(borders);
    }

    /**
     * The index must be 0 to 7, the size of the array. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    final BorderStyle getBorder(int borderIndex)
    {
        return borders[borderIndex];
    }

    final void setBorder(int borderIndex, BorderStyle borderStyle)
    {
        checkNotFrozen();
        borders[borderIndex] = borderStyle;
    }

    /**
     * Resolves the effective border at the given index for the given entity.
     * Only indices 0 and 3 are resolved; other borders are returned as stored.
     * A resolved border that is none falls back to the borders of the enclosing row.
     */
    final BorderStyle resolveBorder(int borderIndex, ResizableEntity frameBox2)
    {
        // This runs before the index check, so frameBox2 needs an ancestor of this kind for every
        // index.
        final boolean isTopLevel = !frameBox2.findAncestor(7938).isActive();

        if (borderIndex != 0 && borderIndex != 3)
            return borders[borderIndex];

        // The parent must be a TableCellBox and the container a BoxLayout, or the casts below
        // throw.
        final int mergeState = ((TableCellBox)frameBox2.getOwner()).getEdgeState();
        boolean isEdge;
        BorderStyle border;

        if (borderIndex == 3)
        {
            // For index 3, merge states 2 and 3 count as merged. Away from an edge this gives no
            // border, and at an edge the previous merged cell supplies it.
            isEdge = ((BoxLayout)frameBox2.getContainer()).hasVerticalContent() &&
                     !((BoxLayout)frameBox2.getContainer()).isSplitCandidate();
            final boolean isMerged = mergeState == 2 || mergeState == 3;

            if (!isEdge && isMerged)
                border = BorderStyle.emptyBorder;
            else if (isMerged)
                border = ((LayoutCellFormat)((TableCellBox)frameBox2.getOwner()).getPrevSibling()
                        .getFrameProps()).getBorders().borders[borderIndex];
            else
                border = ((LayoutCellFormat)((TableCellBox)frameBox2.getOwner()).getFrameProps())
                        .getBorders().borders[borderIndex];
        }
        else
        {
            isEdge = ((BoxLayout)frameBox2.getContainer()).isSplitAtEnd() || isTopLevel;
            // For index 0, merge states 2 and 1 count as merged, and at an edge the next merged
            // cell supplies the border.
            final boolean isMerged = mergeState == 2 || mergeState == 1;

            if (!isEdge && isMerged)
                border = BorderStyle.emptyBorder;
            else if (isMerged)
                border = ((LayoutCellFormat)((TableCellBox)frameBox2.getOwner()).getNextSibling()
                        .getFrameProps()).getBorders().borders[borderIndex];
            else
                border = ((LayoutCellFormat)((TableCellBox)frameBox2.getOwner()).getFrameProps())
                        .getBorders().borders[borderIndex];
        }

        if (border.isVisible())
            return border;

        // Fall back to the row's border: the same side at an edge, otherwise index 4.
        final Borders rowBorders =
                ((RowBox)((TableCellBox)frameBox2.getOwner()).getOwner()).getProperties().getBorders();
        // At an edge the row's border on the same side is used. Otherwise row border 4 is used.
        return rowBorders.borders[isEdge ? borderIndex : 4];
    }

    /** Interns the given set of borders if possible. */
    static Borders intern(Borders instance)
    {
        // A null argument becomes a new ownerless instance, which is returned without pooling it.
        if (instance == null)
            instance = new Borders(null, true);

        // If there is no DocumentContext yet, don't attempt to intern this attributes object, just return it.
        if (null == instance.getOwner())
            return instance;

        // For attributes that are frozen, don't attempt to intern them just return them instead.
        if (instance.isFrozen())
            return instance;

        // Return an equal instance already in the pool, if any.
        final Borders existing;
        if ((existing = NodeUtils.lookup(instance.getOwner().bordersPool, instance)) != null)
            return existing;

        NodeUtils.store(instance.getOwner().bordersPool, instance, instance);
        return instance;
    }

    /** Makes a copy of the given Borders, duplicating each border. */
    static Borders copy(Borders src)
    {
        // The source must not be null; there is no null fallback here.
        Borders newBorders = new Borders(src.getOwner(), false);

        // Each slot is duplicated so the copy holds its own BorderStyle objects rather than the
        // source's.
        newBorders.setBorder(0, BorderStyle.duplicate(src.borders[0]));
        newBorders.setBorder(1, BorderStyle.duplicate(src.borders[1]));
        newBorders.setBorder(2, BorderStyle.duplicate(src.borders[2]));
        newBorders.setBorder(3, BorderStyle.duplicate(src.borders[3]));
        newBorders.setBorder(4, BorderStyle.duplicate(src.borders[4]));
        newBorders.setBorder(5, BorderStyle.duplicate(src.borders[5]));
        newBorders.setBorder(6, BorderStyle.duplicate(src.borders[6]));
        newBorders.setBorder(7, BorderStyle.duplicate(src.borders[7]));

        return newBorders;
    }

    /**
     * All eight slots start as the shared empty border. They stay non-null unless setBorder stores
     * null.
     */
    private BorderStyle[] borders = {
                                    BorderStyle.emptyBorder, BorderStyle.emptyBorder, BorderStyle.emptyBorder,
                                    BorderStyle.emptyBorder, BorderStyle.emptyBorder, BorderStyle.emptyBorder,
                                    BorderStyle.emptyBorder, BorderStyle.emptyBorder
                                    };
}
