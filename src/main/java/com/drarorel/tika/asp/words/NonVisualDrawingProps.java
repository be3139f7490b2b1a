package com.drarorel.tika.asp.words;

/**
 * Non-visual drawing properties of an element.
 */
final class NonVisualDrawingProps extends BaseNode implements Cloneable
{
    /**
     * Leaves the id at 0, every string and hyperlink null and hidden false until setters run.
     */
    NonVisualDrawingProps()
    {
    }

    /**
    Creates an instance of NonVisualDrawingProps.
    */
    NonVisualDrawingProps(int shapeId, String name)
    {
        mShapeId = shapeId;
        mName = name;
    }

    final String getDescription()
    {
        return mDescription;
    }

    final void setDescription(String value)
    {
        mDescription = value;
    }

    final String getName()
    {
        return mName;
    }

    final void setName(String value)
    {
        mName = value;
    }

    /**
    Title of element.
    */
    final String getTitle()
    {
        return mTitle;
    }

    final void setTitle(String value)
    {
        mTitle = value;
    }

    /**
    Whether element is hidden from view in application.
    */
    final boolean getHidden()
    {
        return mHidden;
    }

    final void setHidden(boolean value)
    {
        mHidden = value;
    }

    /**
    Id of element.
    */
    final int getId()
    {
        return mShapeId;
    }

    final void setId(int value)
    {
        mShapeId = value;
    }

    final Hyperlink getHyperlinkClick()
    {
        return mHyperlinkClick;
    }

    final void setHyperlinkClick(Hyperlink value)
    {
        mHyperlinkClick = value;
    }

    /**
    Hyperlink assigned to element on mouse hover.
    */
    final Hyperlink getHyperlinkHover()
    {
        return mHyperlinkHover;
    }

    final void setHyperlinkHover(Hyperlink value)
    {
        mHyperlinkHover = value;
    }

    /**
    Returns a copy of element.
    */
    final NonVisualDrawingProps copy()
    {
        NonVisualDrawingProps result;
        // Object.clone copies fields shallowly, so the copy shares both Hyperlink objects with
        // this one. Only the extensions are replaced, with the result of copyExtensions().
        result = (NonVisualDrawingProps)memberwiseClone();
        result.setExtensions(copyExtensions());
        return result;
    }

    private Object memberwiseClone()
    {
        try {
            // The class implements Cloneable, so the checked exception is not expected here. It is
            // rethrown unchecked so that callers need no throws clause.
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private int mShapeId;
    private boolean mHidden;
    private String mName;
    private String mTitle;
    private String mDescription;
    private Hyperlink mHyperlinkClick;
    private Hyperlink mHyperlinkHover;
}
