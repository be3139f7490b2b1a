/*
 * Builds the list-style shorthand from its three longhands, looked up through the PropertyRegistry
 * passed in.
 */
package com.drarorel.tika.asp.words;

final class ListStyleShorthandRule extends AbstractSequenceMatcher
{
    ListStyleShorthandRule(PropertyRegistry src)
    {
        super("list-style", true);
        this.source = src;
    }

    @Override
    protected final CssPropertyValue buildValue(PropertySet st)
    {
        // Each longhand is read by name and gives its first term; an absent one becomes null,
        // which ListStyleValue skips, so a set holding only list-style-position yields a one-term
        // value.
        ListStyleTypeRule typeRule = this.source.getListStyleType();
        CssDeclaration listStyleType = st.get(typeRule.getName());
        ListStyleImageRule listStyleImage = this.source.getListStyleImage();
        CssDeclaration imageProperty = st.get(listStyleImage.getName());
        ListStylePositionRule listStylePosition = this.source.getListStylePosition();
        CssDeclaration imagePosition = st.get(listStylePosition.getName());
        CssValue type = listStyleType != null ? listStyleType.getValue().getFirstTerm() : null;
        CssValue image = imageProperty != null ? imageProperty.getValue().getFirstTerm() : null;
        CssValue imageLoc = imagePosition != null ? imagePosition.getValue().getFirstTerm() : null;
        return new ListStyleValue(type, image, imageLoc);
    }

    @Override
    protected final ShapeFinder[] getSubProperties()
    {
        // The array is built on the first call and that same instance is returned afterwards, in
        // the order type, image, position; callers share it, so changing it affects later calls.
        if (this.cachedChildren != null)
            return this.cachedChildren;

        this.cachedChildren = new ShapeFinder[] { new ShapeFinder(this.source.getListStyleType(), false),
                                                  new ShapeFinder(this.source.getListStyleImage(), false),
                                                  new ShapeFinder(this.source.getListStylePosition(), false)
                                                };

        return this.cachedChildren;
    }

    private PropertyRegistry source;
    private ShapeFinder[] cachedChildren;
}
