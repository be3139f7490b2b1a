package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import gti.cn.tika.words.ref.RefInt;

import java.awt.Color;
import java.util.Iterator;

/**
 Represents a collection of document borders.*/
public final class BorderCollection implements Iterable<Border>
{
    /// <summary>
    /// Returns an enumerator that allows iteration through the collection.
    /// </summary>
    @Override
    public final Iterator<Border> iterator()
    {
        // The iterator reads borders by index through get(), so every border it yields is created
        // on the owner if it was not set yet.
        return new BorderIterator(this);
    }

    /// <summary>
    /// Compares two different formatting collections for equality.
    /// </summary>
    /// <param name="brColl">The collection to compare with the current collection.</param>
    /// <returns>True if all formatting collections are equal, false otherwise.</returns>
    public final boolean equals(BorderCollection brColl) throws Exception {
        // Each getter below creates missing borders on both collections. An owner lacking any of
        // the six side or inner keys makes this throw IllegalStateException rather than return
        // false.
        if (CollectionUtil.referenceEquals(this, brColl))
            return true;

        return
                getLeft().equals(brColl.getLeft()) &&
                getRight().equals(brColl.getRight()) &&
                getTop().equals(brColl.getTop()) &&
                getBottom().equals(brColl.getBottom()) &&
                getHorizontal().equals(brColl.getHorizontal()) &&
                getVertical().equals(brColl.getVertical()) &&
                getColor().equals(brColl.getColor()) &&
                getFormatting().equals(brColl.getFormatting()) &&
                getDistanceFromText() == brColl.getDistanceFromText() &&
                getLineWidth() == brColl.getLineWidth() &&
                getLineStyle() == brColl.getLineStyle() &&
                getCount() == brColl.getCount() &&
                getShadow() == brColl.getShadow() &&
                isVisible() == brColl.isVisible();
    }

    /// <summary>
    /// Gets the border with the specified border type, creating it if it is not set yet.
    /// </summary>
    public final Border getByBorderType(int type) throws Exception {
        // Filled by tryGetValue with the attribute key that the owner maps this border type to.
        RefInt key = new RefInt(0);
        if (!parent.getPossibleBorderKeys().tryGetValue(type, key))
            throw new IllegalStateException("The requested border is not available for this object.");

        // Only the border already stored on the owner is looked up here. A null result means it
        // has not been set yet.
        Border border = (Border)parent.getDirectBorderAttr(key.get());
        if (border == null) {
            // Stores the new border on the owner, so even a read leaves an attribute behind. Later
            // calls return the same instance.
            parent.setBorderAttr(key.get(), border = new Border(parent, key.get()));
        }
        return border;
    }

    /// <summary>
    /// Gets the border at the specified index.
    /// </summary>
    public final Border get(int index) throws Exception {
        // The index follows the order of the owner's possible keys, not the BorderType numbering.
        // Index 2 is whatever key comes third there.
        return getByBorderType((Integer) parent.getPossibleBorderKeys().getKeys().get(index));
    }

    /// <summary>
    /// Gets the left border.
    /// </summary>
    public final Border getLeft() throws Exception {
        return getByBorderType(BorderType.LEFT);
    }

    /// <summary>
    /// Gets the right border.
    /// </summary>
    public final Border getRight() throws Exception {
        return getByBorderType(BorderType.RIGHT);
    }

    /// <summary>
    /// Gets the top border.
    /// </summary>
    public final Border getTop() throws Exception {
        return getByBorderType(BorderType.TOP);
    }

    /// <summary>
    /// Gets the bottom border.
    /// </summary>
    public final Border getBottom() throws Exception {
        return getByBorderType(BorderType.BOTTOM);
    }

    /// <summary>
    /// Gets the horizontal inner border.
    /// </summary>
    public final Border getHorizontal() throws Exception {
        return getByBorderType(BorderType.HORIZONTAL);
    }

    /// <summary>
    /// Gets the vertical inner border.
    /// </summary>
    public final Border getVertical() throws Exception {
        return getByBorderType(BorderType.VERTICAL);
    }

    /// <summary>
    /// Returns the number of borders in the collection.
    /// </summary>
    public final int getCount() {
        // Counts the border types the owner allows, whether or not they have been set. It is the
        // bound the iterator uses.
        return parent.getPossibleBorderKeys().getCount();
    }

    /// <summary>
    /// Gets line width of the borders.
    /// </summary>
    public final double getLineWidth() throws Exception {
        // Reads only the first border. The result describes the whole collection only when all
        // borders agree.
        return get(0).getLineWidth();
    }

    /**
     * Sets line width of all borders except the diagonal ones.
     */
    public final void setLineWidth(double value) throws Exception {
        // Diagonal borders are left unchanged. The setters below follow the same rule.
        for (Object key : parent.getPossibleBorderKeys().getKeys()) {
            int type = (Integer) key;
            if (isNotDiagonal(type))
                ((Border)getByBorderType(type)).setLineWidth(value);
        }
        ;
    }

    /**
     * Gets the style of line used by the border.
     */
    public final int getLineStyle() throws Exception {
        return get(0).getLineStyle();
    }

    /**
     * Sets the style of line of all borders except the diagonal ones.
     */
    public final void setLineStyle(int value) throws Exception {
        for (Object key : parent.getPossibleBorderKeys().getKeys()) {
            int type = (Integer) key;
            if (isNotDiagonal(type))
                ((Border)getByBorderType(type)).setLineStyle(value);
        }
        ;
    }

    /**
     * Gets the color of the borders.
     */
    public final Color getColor() throws Exception {
        // Derived from the first border's color value, like the other collection-wide getters.
        return getFormatting().toColor();
    }

    /**
     * Sets the color of all borders except the diagonal ones.
     */
    public final void setColor(Color value) throws Exception {
        applyFormatting(ColorValue.fromColor(value));
    }

    ///<summary>
    ///The color value of the first border.
    ///</summary>
    private ColorValue getFormatting() throws Exception {
        return get(0).getColorValue();
    }

    ///<summary>
    ///Applies the color value to all borders except the diagonal ones.
    ///</summary>
    private void applyFormatting(ColorValue ss) throws Exception {
        for (Object key : parent.getPossibleBorderKeys().getKeys()) {
            int type = (Integer) key;
            if (isNotDiagonal(type))
                ((Border)getByBorderType(type)).setColorValue(ss);
        }
    }

    /**
     * Gets the distance (in points) of the borders from surrounding text.
     */
    public final double getDistanceFromText() throws Exception {
        return get(0).getDistanceFromText();
    }

    /**
     * Sets the distance (in points) from surrounding text of all borders except the diagonal ones.
     */
    public final void setDistanceFromText(double value) throws Exception {
        for (Object key : parent.getPossibleBorderKeys().getKeys()) {
            int type = (Integer) key;
            if (isNotDiagonal(type))
                ((Border)getByBorderType(type)).setDistanceFromText(value);
        }
    }

    /**
     * Specifies whether a shadow is added to the borders.
     */
    public final boolean getShadow() throws Exception {
        return get(0).getShadow();
    }

    /**
     * Specifies whether a shadow is added to all borders except the diagonal ones.
     */
    public final void setShadow(boolean value) throws Exception {
        for (Object key : parent.getPossibleBorderKeys().getKeys()) {
            int type = (Integer) key;
            if (isNotDiagonal(type))
                ((Border)getByBorderType(type)).setShadow(value);
        }
    }

    /// <summary>
    /// Removes all border formatting.
    /// </summary>
    public final void clearFormatting() {
        // Unlike the setters, this covers every possible key including the diagonals. Iterating
        // also creates any border not yet set.
        for (Border border : this)
            border.clearFormatting();
    }

    /// <summary>
    /// Determines whether any of the borders in the object are visible.
    /// </summary>
    final boolean isVisible() {
        // True as soon as one border is visible. It is false when no possible keys exist.
        for (Border border : this) {
            if (border.isVisible())
                return true;
        }

        return false;
    }

    private BorderAttributes parent;

    private static boolean isNotDiagonal(int borderType) {
        // The literals must stay equal to BorderType.DIAGONAL_DOWN and DIAGONAL_UP.
        return !(borderType == 6 /*BorderType.DIAGONAL_DOWN*/ || borderType == 7 /*BorderType.DIAGONAL_UP*/);
    }

    BorderCollection(BorderAttributes owner) {
        parent = owner;
    }

    ///<summary>
    ///Enumerator that allows iteration through the collection.
    ///</summary>
    final static class BorderIterator implements Iterator {
        private BorderCollection parent;
        private int nextIndex;

        BorderIterator(BorderCollection collection) {
            parent = collection;
            // Starts before the first index because hasNext does the advancing.
            nextIndex = -1;
        }

        @Override
        public final boolean hasNext() {
            // The index stops at getCount() - 1. With no possible keys this returns false
            // immediately.
            if (nextIndex >= parent.getCount() - 1)
                return false;

            // hasNext moves the cursor and next does not. Each next() must follow exactly one
            // hasNext(), which is the order a for-each loop uses.
            ++nextIndex;
            return true;
        }

        private Border currentBorder() {
            try {
                return parent.get(nextIndex);
            }
            catch (Exception e) {
                // Wraps the checked exception from get(), because Iterator methods cannot declare
                // it.
                throw new RuntimeException(e);
            }
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return currentBorder();
        }
    }
}
