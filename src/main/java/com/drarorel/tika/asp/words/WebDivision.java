/*
 * Holds the state of one level in a tree of levels: a fixed id, a parent id, width and height, a
 * lazily created set of paragraph attributes, and a link to the BlockRegistry that holds the other
 * levels. hasParentInTable scans that table link to find child levels. copy keeps the link shared
 * while deep-cloning the attributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * State of Word 2 list level.
 */
final class WebDivision implements Cloneable
{
    /**
     * Creates new level state.
     * @param id ListLvl id.
     */
	WebDivision(int id)
    {
        // The id has no setter, so it stays as given for the life of the object and its copies.
        this.id = id;
    }
    
    /**
     * Combines id, parentId, attributes, height and width with multiply-by-397 and XOR. The table
     * is left out, and absent attributes contribute 0.
     */
    @Override public final int hashCode()
    {
        return (((id * 397 ^ parentId) * 397 ^ (attributes != null ? attributes.hashCode() : 0)) * 397 ^ height) * 397 ^ width;
    }

    /**
     * ListLvl id.
     */
    final int getId()
    {
        return id;
    }

    /**
     * ListLvl parent id.
     */
    final int getParentId()
    {
        return parentId;
    }
    final void setParentId(int value)
    {
        parentId = value;
    }

    final int getWidth()
    {
        return width;
    }
    final void setWidth(int value)
    {
        width = value;
    }

    /**
     * Actual paragraph properties.
     */
    final ParagraphAttrCollection getAttributes()
    {
        // The collection is created on first access, so callers never see null. From then on
        // hashCode includes the collection's own hash.
        if (attributes == null)
            attributes = new ParagraphAttrCollection();
        return attributes;
    }

    final int getHeight()
    {
        return height;
    }
    final void setHeight(int value)
    {
        height = value;
    }

    /**
     * Returns true if list level has at least one child.
     */
    final boolean hasParentInTable()
    {
        // True when some level in the same table names this level as its parent. Without a table
        // the result is false.
        if (table == null)
            return false;
        for (int i = 0; i < table.getCount(); i++)
        {
            WebDivision level = table.getAt(i);
            // This compares the other level's parentId with this id, so a level naming itself as
            // parent makes the result true.
            if (level.parentId == id)
                return true;
        }
        return false;
    }

    /**
     * Removes zero-valued attributes and attributes equal to the default border.
     */
    final void removeEmptyAttributes()
    {
        // The Integer cast requires these ids to hold integer values. getAttributes() creates the
        // attribute set if none exists yet.
        for (int id : skippedIds)
            if ((Integer)getAttributes().getValueOrDefault(id) == 0)
                getAttributes().remove(id);

        // Only values set directly on this level, read through getOwn, are checked.
        for (int id : ParagraphAttrCollection.attrIndexMap.values())
            if (NodeUtils.valueEquals(getAttributes().getOwn(id), Border.defaultBorder))
                getAttributes().remove(id);
    }

    /**
     * Clones list level state. Does not clone objects assigned to Table property.
     */
    final WebDivision copy()
    {
        // The clone shares table with the original. Only attributes is replaced, by a deep clone.
        WebDivision retval = (WebDivision)memberwiseClone();
        // A null attribute set stays null in the copy.
        if (attributes != null)
            retval.attributes = (ParagraphAttrCollection)attributes.deepClone();
        return retval;
    }
    
    private Object memberwiseClone()
    {
        // The class implements Cloneable, so clone() cannot throw here.
        try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);//Should not happen
		}
    }
    
    final void setTable(BlockRegistry value)
    {
    	// The owner sets this link; copy leaves the clone pointing at the same table.
    	table = value;
    }

    private int id;
    private int parentId;
    private int width;
    private ParagraphAttrCollection attributes;
    private int height = 0;
    private BlockRegistry table;

    /**
     * These are the ids that removeEmptyAttributes drops when their value is 0.
     */
    private static int[] skippedIds = {1592, 1593, 1594, 1595};
}
