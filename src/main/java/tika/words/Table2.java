/*
 * Holds the settings of a table as a hashed value: cell spacing, auto-fit and can't-split flags, a
 * description, a header flag, left and right margins, a shading FloaterProperties, a preferred
 * width and an array of grid column widths. Several starting values come from PropertyCollection
 * defaults read once in the static block, and new tables share the defaultShading object by
 * reference. equals and hashFields cover the same ten fields, and setters go through
 * ensureMutable. intern swaps an owned, unfrozen table for the first equal one kept in the owner's
 * tableCache.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class Table2 extends HashedValue
{
    /**
     * Fields start from the static defaults; gridWidths starts null, and the margins and the
     * header flag start at zero and false.
     */
    Table2(Owner owner)
    {
        super(owner);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!sameHash(obj))
        {
            return false;
        }
        else
        {
            Table2 other = (Table2) obj;
            // Uses the fields directly, so a null grid, shading or preferred width is compared as
            // null.
            return this.cellSpacing == other.cellSpacing && this.allowAutoFit == other.allowAutoFit && this.cantSplit == other.cantSplit && MessageFormatter.stringsEqual(this.description, other.description) && this.header == other.header && this.leftMargin == other.leftMargin && this.rightMargin == other.rightMargin && CollectionUtil.areEqual(this.shading, other.shading) && CollectionUtil.areEqual(this.preferredWidth, other.preferredWidth) && ArrayUtil.arraysEqual(this.gridWidths, other.gridWidths);
        }
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }

    /**
     * Hashes the same ten fields that equals compares, so equal tables hash alike.
     */
    @Override
    protected final void hashFields()
    {
        this.hashInt(this.cellSpacing);
        this.hashBoolean(this.allowAutoFit);
        this.hashBoolean(this.cantSplit);
        this.hashObject(this.description);
        this.hashBoolean(this.header);
        this.hashInt(this.leftMargin);
        this.hashInt(this.rightMargin);
        this.hashObject(this.shading);
        this.hashObject(this.preferredWidth);
        this.hashIntSeq(this.gridWidths);
    }

    final int getCellSpacing()
    {
        return this.cellSpacing;
    }

    final void setCellSpacing(int value)
    {
        this.ensureMutable();
        this.cellSpacing = value;
    }

    /**
     * A table whose grid was never set reports zero columns, while getGridWidths still returns
     * null.
     */
    final int getColumnsCount()
    {
        if (null == this.gridWidths)
        {
            return 0;
        }
        else
        {
            return this.gridWidths.length;
        }
    }

    final int[] getGridWidths()
    {
        return this.gridWidths;
    }

    final void setGridWidths(int[] value)
    {
        this.ensureMutable();
        this.gridWidths = value;
    }

    final boolean isAllowAutoFit()
    {
        return this.allowAutoFit;
    }

    final void setAllowAutoFit(boolean value)
    {
        this.ensureMutable();
        this.allowAutoFit = value;
    }

    final boolean isCantSplit()
    {
        return this.cantSplit;
    }

    final void setCantSplit(boolean value)
    {
        this.ensureMutable();
        this.cantSplit = value;
    }

    final PreferredWidth getPreferredWidth()
    {
        return this.preferredWidth;
    }

    final void setPreferredWidth(PreferredWidth value)
    {
        this.ensureMutable();
        this.preferredWidth = value;
    }

    final int getLeftMargin()
    {
        return this.leftMargin;
    }

    final void setLeftMargin(int value)
    {
        this.ensureMutable();
        this.leftMargin = value;
    }

    final int getRightMargin()
    {
        return this.rightMargin;
    }

    final void setRightMargin(int value)
    {
        this.ensureMutable();
        this.rightMargin = value;
    }

    final FloaterProperties getShading()
    {
        return this.shading;
    }

    final void setShading(FloaterProperties value)
    {
        this.ensureMutable();
        this.shading = value;
    }

    /**
     * Builds a new owned FloaterProperties from eleven settings of defaultShading. The wrap type
     * is not among them, and the shared default is left unchanged.
     */
    final FloaterProperties copyDefaultShading()
    {
        FloaterProperties copy = new FloaterProperties(this.getOwner(), false);
        copy.setAllowOverlap(defaultShading.getAllowOverlap());
        copy.setDistLeft(defaultShading.getDistLeft());
        copy.setDistTop(defaultShading.getDistTop());
        copy.setHorizontalRelativeTo(defaultShading.getHorizontalRelativeTo());
        copy.setHorizontalAlignment(defaultShading.getHorizontalAlignment());
        copy.setDistanceFromText(defaultShading.getDistanceFromText());
        copy.setVerticalAlignment(defaultShading.getVerticalAlignment());
        copy.setXOffset(defaultShading.getXOffset());
        copy.setYOffset(defaultShading.getYOffset());
        copy.setHorizontalRelativeFrom(defaultShading.getHorizontalRelativeFrom());
        copy.setVerticalRelativeFrom(defaultShading.getVerticalRelativeFrom());
        return copy;
    }

    /**
     * Needs both a shading object and a wrap type on it; after setShading(null) this is false.
     */
    final boolean hasShading()
    {
        return this.shading != null && this.shading.hasWrapType();
    }

    // Returns the owner's shared instance equal to the given one, registering it if none exists yet.
    static Table2 intern(Table2 table)
    {
        // A null argument yields a new ownerless table with default settings, which the next check
        // returns unchanged.
        if (table == null)
        {
            table = new Table2((Owner) null);
        }
        if (table.getOwner() == null)
        {
            return table;
        }
        else if (table.isFrozen())
        {
            return table;
        }
        else
        {
            // Tables found equal by equals and hashCode resolve to the instance registered first,
            // for example two separately built tables with the same settings under one owner.
            Table2 shared = CollectionUtil.getValue(table.getOwner().tableCache, table);
            if (shared == null)
            {
                shared = table;
                CollectionUtil.putValue(table.getOwner().tableCache, table, shared);
            }
            return shared;
        }
    }

    final String getDescription()
    {
        return this.description;
    }

    final void setDescription(String value)
    {
        this.ensureMutable();
        this.description = value;
    }

    final boolean isHeader()
    {
        return this.header;
    }

    final void setHeader(boolean value)
    {
        this.ensureMutable();
        this.header = value;
    }

    private int[] gridWidths;
    /**
     * These instance initializers read the static defaults, which the static block has already set
     * by the time any constructor runs.
     */
    private PreferredWidth preferredWidth = defaultPreferredWidth;
    private int leftMargin;
    private int rightMargin;
    private int cellSpacing = defaultCellSpacing;
    private boolean allowAutoFit = defaultAllowAutoFit;
    private boolean cantSplit = defaultCantSplit;
    private String description = defaultDescription;
    private boolean header;
    private FloaterProperties shading = defaultShading;
    private static PreferredWidth defaultPreferredWidth;
    private static int defaultCellSpacing;
    private static boolean defaultAllowAutoFit;
    private static boolean defaultCantSplit;
    private static String defaultDescription;
    static FloaterProperties defaultShading;

    static {
        // Read once at class load from PropertyCollection; these values seed every new table.
        defaultPreferredWidth = (PreferredWidth)PropertyCollection.getDefault(4230);
        defaultCellSpacing = (Integer)PropertyCollection.getDefault(4340);
        defaultAllowAutoFit = (Boolean)PropertyCollection.getDefault(4240);
        defaultCantSplit = (Boolean)PropertyCollection.getDefault(4380);
        defaultDescription = "";
        defaultShading = new FloaterProperties((Owner) null, false);
        defaultShading.setAllowOverlap((Boolean)PropertyCollection.getDefault(4350));
        // Distance and offset defaults are multiplied by 50 before storing, so a stored default of
        // 2 becomes 100; the other values are stored as read.
        defaultShading.setDistLeft((Integer)PropertyCollection.getDefault(4170) * 50);
        defaultShading.setDistTop((Integer)PropertyCollection.getDefault(4190) * 50);
        defaultShading.setHorizontalRelativeTo((Integer)PropertyCollection.getDefault(4150));
        defaultShading.setHorizontalAlignment((Integer)PropertyCollection.getDefault(4180));
        defaultShading.setDistanceFromText((Integer)PropertyCollection.getDefault(4160));
        defaultShading.setVerticalAlignment((Integer)PropertyCollection.getDefault(4200));
        defaultShading.setXOffset((Integer)PropertyCollection.getDefault(4210) * 50);
        defaultShading.setYOffset((Integer)PropertyCollection.getDefault(4220) * 50);
        defaultShading.setHorizontalRelativeFrom((Integer)PropertyCollection.getDefault(4270) * 50);
        defaultShading.setVerticalRelativeFrom((Integer)PropertyCollection.getDefault(4280) * 50);
        // Called after all settings are in place, so any hash computed now reflects the final
        // defaults.
        defaultShading.hashCode();
    }
}
