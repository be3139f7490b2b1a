/*
 * Holds a cell's id, border width, top and bottom padding, lazily created frame properties and a
 * registry of other cells. copy returns an independent duplicate of the properties while sharing
 * the registry, and removeUnusedBorders prunes property entries that are zero or equal the default
 * border.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class TableCell4 implements Cloneable {
    TableCell4(int id) {
        this.cellId = id;
    }

    @Override
    public final int hashCode() {
        // Mixes id, border width, properties and both paddings with the multiplier 397. The cells
        // registry is not part of the hash.
        var hash = this.cellId;
        hash = (hash * 397) ^ this.borderWidth;
        hash = (hash * 397) ^ (this.properties != null ? this.properties.hashCode() : 0);
        hash = (hash * 397) ^ this.paddingTop;
        return (hash * 397) ^ this.paddingBottom;
    }

    final int getId() {
        return this.cellId;
    }

    final int getBorderWidth() {
        return this.borderWidth;
    }

    final void setBorderWidth(int value) {
        this.borderWidth = value;
    }

    final int getPaddingBottom() {
        return this.paddingBottom;
    }

    final void setPaddingBottom(int value) {
        this.paddingBottom = value;
    }

    /**
     * Creates an empty FrameProperties on first access, so this never returns null, and simply
     * calling it allocates storage.
     */
    final FrameProperties getProperties() {
        if (this.properties == null)
            this.properties = new FrameProperties();

        return this.properties;
    }

    final int getPaddingTop() {
        return this.paddingTop;
    }

    final void setPaddingTop(int value) {
        this.paddingTop = value;
    }

    final boolean containsCell() {
        if (this.cells == null)
            return false;

        for (var i = 0; i < this.cells.getCount(); i++)
            if (this.cells.getAt(i).borderWidth == this.cellId)
                return true;

        return false;
    }

    final void removeUnusedBorders() {
        // Drops any of the four border ids whose stored value is 0.
        for (var borderId : borderIds)
            if ((Integer) this.getProperties().getAttr(borderId) == 0)
                this.getProperties().remove(borderId);

        // Then drops every mapped border index whose value equals Border.defaultBorder.
        for (int value : FrameProperties.borderIndexMap.values())
            if (CollectionUtil.equalsNullSafe(this.getProperties().getValue(value), Border.defaultBorder))
                this.getProperties().remove(value);
    }

    final TableCell4 copy() {
        // The clone is shallow, so the cells registry stays shared with the original. Only
        // properties is duplicated below, so edits to the copy's frame properties do not reach the
        // original.
        var copy = (TableCell4)this.memberwiseClone();

        if (this.properties != null)
            copy.properties = (FrameProperties)this.properties.duplicate();

        return copy;
    }

    final void setCells(NodeRegistry2 value) {
        this.cells = value;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            // The class implements Cloneable, so this wraps an exception that clone does not throw
            // here.
            throw new IllegalStateException(ex);
        }
    }

    private int cellId;
    private int borderWidth;
    private int paddingTop = 0;
    private int paddingBottom;
    private FrameProperties properties;
    private NodeRegistry2 cells;
    private static int[] borderIds = { 1592, 1593, 1594, 1595 };
}
