package com.drarorel.tika.asp.words;

/**
 * The caption sits above the table unless caption-side is bottom. A missing property also means
 * top.
 */
final class TableCaption
{
    private ElementNode2 element;
    private boolean captionOnTop;

    TableCaption(ElementNode2 element, PropertySet sh)
    {
        this.element = element;

        Property2 si = sh.get("caption-side");
        this.captionOnTop = si == null ||
                !si.getValue().matchesSingle(CssValue.BOTTOM);
    }

    final ElementNode2 getElement()
    {
        return element;
    }

    final boolean isCaptionOnTop()
    {
        return captionOnTop;
    }
}
