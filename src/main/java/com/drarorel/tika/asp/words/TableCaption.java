/*
 * Pairs a caption element with whether it sits above the table, read once from the given property
 * set.
 */
package com.drarorel.tika.asp.words;

final class TableCaption
{
    private HtmlDomElement element;
    private boolean captionOnTop;

    TableCaption(HtmlDomElement element, PropertySet sh)
    {
        this.element = element;

        CssDeclaration si = sh.get("caption-side");
        // A missing caption-side or any value other than a single BOTTOM counts as top.
        this.captionOnTop = si == null ||
                !si.getValue().matchesSingle(CssValue.BOTTOM);
    }

    final HtmlDomElement getElement()
    {
        return element;
    }

    final boolean isCaptionOnTop()
    {
        return captionOnTop;
    }
}
