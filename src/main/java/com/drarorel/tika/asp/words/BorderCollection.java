package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.awt.Color;
import java.util.Iterator;

/// <summary>
/// The collection of &lt;see cref="Border"/&gt; objects that define a border.
/// </summary>
public final class BorderCollection implements Iterable<Border>
{
    /**
     * Holds no Border objects of its own. Every read and write goes through the owner's border
     * attributes, and the owner's possible keys decide which border types exist.
     */
    BorderCollection(BorderAttributeHost parent)
    {
        mOwner = parent;
    }

    /// <summary>
    /// Compares all borders in the specified border collection with all borders in this border collection.
    /// </summary>
    public final boolean equals(BorderCollection brColl) throws Exception
    {
        // This overloads Object.equals rather than overriding it, so hash-based collections and
        // Object.equals callers still see reference identity.
        if (NodeUtils.isSameReference(this, brColl))
            return true;

        // Every getter here goes through getByBorderType. Comparing therefore throws
        // IllegalStateException when either owner lacks one of the six standard borders. It also
        // stores new Border objects on both owners for any that were missing. The collection-wide
        // values compare only the border at position 0.
        if (!(getLeft().equals(brColl.getLeft()) && getRight().equals(brColl.getRight()) &&
                getTop().equals(brColl.getTop()) && getBottom().equals(brColl.getBottom()) &&
                getHorizontal().equals(brColl.getHorizontal()) && getVertical().equals(brColl.getVertical()) &&
                getColor().equals(brColl.getColor()) && getFormat().equals(brColl.getFormat()) &&
                getDistanceFromText() == brColl.getDistanceFromText() && getLineWidth() == brColl.getLineWidth() &&
                getLineStyle() == brColl.getLineStyle() && getCount() == brColl.getCount() &&
                getShadow() == brColl.getShadow() && isVisible() == brColl.isVisible()))
        {
            return false;
        }

        return true;
    }

    /// <summary>
    /// Retrieves the &lt;see cref="Border"/&gt; object from the specified &lt;see cref="BorderType"/&gt;.
    /// </summary>
    /// <remarks>
    /// <b>BorderCollection</b> contains &lt;see cref="BorderType"/&gt; objects
    /// only for borders allowed in the current object.
    /// </remarks>
    /// <param name="borderType">The &lt;see cref="BorderType"/&gt; value of the border that you want to retrieve.</param>
    /// <returns>&lt;see cref="Border"/&gt; object.</returns>
    public final Border getByBorderType(int borderType) throws Exception
    {
        // tryGetValue maps the public BorderType to the owner's attribute key. The key is read
        // before the check but used only when the lookup succeeded.
        RefInt refKey = new RefInt(0);
        boolean dummy_result = (!com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(mOwner.getPossibleBorderKeys(), borderType, refKey));
        int border;
        border = refKey.get();
        if (dummy_result)
            throw new IllegalStateException("The requested border is not available for this object.");

        // Borders are created on first request and stored on the owner, so later calls for the
        // same type return that same instance.
        Border result = (Border) mOwner.getDirectBorderAttr(border);
        if (result == null)
            mOwner.setBorderAttr(border, (result = new Border(mOwner, border)));

        return result;
    }

    /// <summary>
    /// Retrieves the &lt;see cref="Border"/&gt; object at the specified index.
    /// </summary>
    public final Border get(int index) throws Exception
    {
        // index is a position in the owner's key list, not a BorderType value. That list order
        // decides which border counts as position 0 for the collection-wide getters.
        return getByBorderType(mOwner.getPossibleBorderKeys().getKeyList().get(index));
    }

    /// <summary>
    /// The &lt;see cref="Border"/&gt; object that represents the left border.
    /// </summary>
    public final Border getLeft() throws Exception
    {
        return getByBorderType(BorderType.LEFT);
    }

    /// <summary>
    /// The &lt;see cref="Border"/&gt; object that represents the right border.
    /// </summary>
    public final Border getRight() throws Exception
    {
        return getByBorderType(BorderType.RIGHT);
    }

    /// <summary>
    /// The &lt;see cref="Border"/&gt; object that represents the top border.
    /// </summary>
    public final Border getTop() throws Exception
    {
        return getByBorderType(BorderType.TOP);
    }

    /// <summary>
    /// The &lt;see cref="Border"/&gt; object that represents the bottom border.
    /// </summary>
    public final Border getBottom() throws Exception
    {
        return getByBorderType(BorderType.BOTTOM);
    }

    /// <summary>
    /// The &lt;see cref="Border"/&gt; object that represents the horizontal inside borders.
    /// </summary>
    public final Border getHorizontal() throws Exception
    {
        return getByBorderType(BorderType.HORIZONTAL);
    }

    /// <summary>
    /// The &lt;see cref="Border"/&gt; object that represents the vertical inside borders.
    /// </summary>
    public final Border getVertical() throws Exception
    {
        return getByBorderType(BorderType.VERTICAL);
    }

    /// <summary> 
    /// Returns the number of borders in the set.
    /// </summary>
    public final int getCount()
    {
        return mOwner.getPossibleBorderKeys().size();
    }

    /// <summary>
    /// The width in points of all borders in the collection.
    /// </summary>
    public final double getLineWidth() throws Exception
    {
        // Collection-wide getters read only position 0, and the setters skip diagonal borders. A
        // value set here therefore reads back unchanged unless position 0 is a diagonal. With no
        // keys this call fails.
        return get(0).getLineWidth();
    }

    /// <summary>
    /// The width in points of all borders in the collection.
    /// </summary>
    public final void setLineWidth(double value) throws Exception
    {
        // Diagonal borders are left unchanged; see isStandardBorder.
        for (int borderType : mOwner.getPossibleBorderKeys().getKeyList())
            if (isStandardBorder(borderType))
                getByBorderType(borderType).setLineWidth(value);
    }

    /// <summary>
    /// The line style of all borders in the collection.
    /// </summary>
    public final int getLineStyle() throws Exception
    {
        return get(0).getLineStyle();
    }

    /// <summary>
    /// The line style of all borders in the collection.
    /// </summary>
    public final void setLineStyle(int value) throws Exception
    {
        for (int borderType : mOwner.getPossibleBorderKeys().getKeyList())
            if (isStandardBorder(borderType))
                getByBorderType(borderType).setLineStyle(value);
    }

    /// <summary>
    /// The &lt;see cref="Color"/&gt; object that represents the color of all borders in the collection.
    /// </summary>
    public final Color getColor() throws Exception
    {
        return getFormat().toColor();
    }

    /// <summary>
    /// The &lt;see cref="Color"/&gt; object that represents the color of all borders in the collection.
    /// </summary>
    public final void setColor(Color value) throws Exception
    {
        // Converts once and hands the same Color2 to every standard border.
        setFormat(Color2.fromColor(value));
    }

    private Color2 getFormat() throws Exception
    {
        return get(0).getColorValue();
    }

    private void setFormat(Color2 ss) throws Exception
    {
        for (int borderType : mOwner.getPossibleBorderKeys().getKeyList())
            if (isStandardBorder(borderType))
                getByBorderType(borderType).setColorValue(ss);
    }

    /// <summary>
    /// The distance, in points, of all borders in the collection from the text.
    /// </summary>
    public final double getDistanceFromText() throws Exception
    {
        return get(0).getDistanceFromText();
    }

    /// <summary>
    /// The distance, in points, of all borders in the collection from the text.
    /// </summary>
    public final void setDistanceFromText(double value) throws Exception
    {
        for (int borderType : mOwner.getPossibleBorderKeys().getKeyList())
            if (isStandardBorder(borderType))
                getByBorderType(borderType).setDistanceFromText(value);
    }

    /// <summary>
    /// Specifies whether shadow formatting is used on all the borders in the collection.
    /// </summary>
    public final boolean getShadow() throws Exception
    {
        return get(0).getShadow();
    }

    /// <summary>
    /// Specifies whether shadow formatting is used on all the borders in the collection.
    /// </summary>
    public final void setShadow(boolean value) throws Exception
    {
        for (int borderType : mOwner.getPossibleBorderKeys().getKeyList())
            if (isStandardBorder(borderType))
                getByBorderType(borderType).setShadow(value);
    }

    /// <summary> 
    /// Sets all fields to default value.
    /// </summary>
    public final void clearFormatting()
    {
        // Unlike the setters, this also clears diagonal borders, since it iterates every key.
        for (Border b : (Iterable<Border>)this)
        {
            b.clearFormatting();
        }
    }

    /// <summary>
    /// Provides support for the for each style iteration.
    /// </summary>
    @Override
    public final Iterator<Border> iterator()
    {
        return new BorderIterator(this);
    }

    /// <summary>
    /// Indicates whether any of the borders in this collection is visible.
    /// </summary>
    final boolean isVisible()
    {
        // Diagonal borders count here, and an empty collection gives false.
        for (Border b : (Iterable<Border>)this)
        {
            if (b.isVisible())
                return true;
        }

        return false;
    }

    // Diagonal borders are excluded when applying a value to the whole collection.
    private static boolean isStandardBorder(int borderType)
    {
        switch (borderType)
        {
            case BorderType.LEFT:
            case BorderType.RIGHT:
            case BorderType.TOP:
            case BorderType.BOTTOM:
            case BorderType.HORIZONTAL:
            case BorderType.VERTICAL:
                return true;
            case BorderType.DIAGONAL_DOWN:
            case BorderType.DIAGONAL_UP:
                return false;
        }

        // Any value outside the eight named types is treated as standard, so it receives
        // collection-wide values.
        return true;
    }

    private BorderAttributeHost mOwner;

    /**
     * hasNext moves the cursor and next only reads it. Each next must follow exactly one hasNext,
     * and calling hasNext twice skips a border.
     */
    static final class BorderIterator implements Iterator
    {
        BorderIterator(BorderCollection collection)
        {
            mCollection = collection;
            // Starts before the first position so the first hasNext lands on 0.
            mIndex = -1;
        }

        @Override
        public final boolean hasNext()
        {
            // With a count of 0 this is -1 >= -1, so an empty collection yields nothing.
            if (mIndex >= mCollection.getCount() - 1)
                return false;

            ++mIndex;
            return true;
        }

        private Border getCurrent()
        {
            try
            {
                return mCollection.get(mIndex);
            }
            catch (Exception e)
            {
                // Iterator.next cannot throw checked exceptions, so failures from get are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next()
        {
            return getCurrent();
        }

        private BorderCollection mCollection;
        private int mIndex;
    }
}
