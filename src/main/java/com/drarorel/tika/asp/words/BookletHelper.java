/*
 * Gives the packed sheet size for booklet printing, taken from the page setup of the document's
 * first section.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PackedPoint;

/**
 * Booklet (book fold) printing helpers. The page ranges of the booklets are those of
 * NodeUtils.splitBooklets.
 */
final class BookletHelper
{
    private BookletHelper()
    {
    }

    /**
     * The size of the sheet two facing pages of a booklet are laid out on, packed as
     * PackedPoint (width, height in points): with book fold printing the page setup of the first
     * section gives the sheet, and each page takes half of its longer side (an 842 x 595 sheet
     * takes two 421 x 595 pages).
     */
    static long getLayoutCookie(Document doc)
    {
        PageSetup pageSetup = doc.getFirstSection().getPageSetup();
        // The page width and height are narrowed from double to float and packed into one long.
        return PackedPoint.pack((float) pageSetup.getPageWidth(), (float) pageSetup.getPageHeight());
    }
}
