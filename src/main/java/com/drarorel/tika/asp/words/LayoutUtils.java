/*
 * Static helpers the layout calls while placing floating-object wrap areas, comment balloons and
 * page borders. createLayout walks back from a page's section story to find its section index,
 * reads that section's page setup, and returns a borders object placed in points on the page, or
 * null when nothing is drawn.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout helpers of the floating-object wrap areas, the comment balloon area and the page borders.
 */
final class LayoutUtils
{
    private LayoutUtils()
    {
    }

    /**
     * A length given in twips in layout units (see LayoutUnits), e.g. the pad a wrap area is
     * grown by when its range is refreshed.
     */
    static int scaleUnit(int twips)
    {
        // With one unit per twip the value comes back unchanged, e.g. 144 gives 144.
        return twips * LayoutUnits.UNITS_PER_TWIP;
    }

    /**
     * Side of the comment balloon area: the right margin, as Word shows it, unless the current
     * locale writes right to left, where the area moves to the left margin. No document setting
     * chooses the side; CommentBalloonLayout reads it once.
     */
    static boolean areBalloonsOnRight()
    {
        // Reads the JVM default locale on each call, so the answer follows whatever default locale
        // is set at that moment.
        return java.awt.ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight();
    }

    /**
     * The page borders of the section the page belongs to, placed on the page, or null when the
     * page shows none (no section, no visible border, or borders kept to the section's first or
     * other pages only). The bounds are in points from the page's top-left corner: measured from
     * the page edges, or around the text (including header and footer when the borders surround
     * them), each side out by its border's distance. Borders always in front are marked modified,
     * so the page visitor draws them after the page content instead of before it.
     */
    static CellBorders createLayout(ParagraphEntity page) throws Exception
    {
        SectionStory story = page.getSection();
        if (story == null || page.getOwnerDocument() == null || page.getOwnerDocument().getDocument() == null)
            return null;

        // The main text is laid out in one story per section, in section order.
        int index = 0;
        // Counting the stories before this one gives the zero-based section index: a story with
        // two predecessors belongs to the third section.
        for (LayoutTreeNode prev = story.getPrev(); prev != null; prev = prev.getPrev())
            index++;

        SectionCollection sections = page.getOwnerDocument().getDocument().getSections();
        // A story past the last section gives no borders rather than an index error.
        if (index >= sections.getCount())
            return null;

        PageSetup setup = sections.get(index).getPageSetup();
        CellBorders borders = new CellBorders(setup.getBorders());
        if (!borders.isVisible())
            return null;

        // The page counts as the section's first only when the section story starts on it.
        boolean firstPage = story.getStartContainer() == page;
        if ((setup.getBorderAppliesTo() == PageBorderAppliesTo.FIRST_PAGE && !firstPage)
                || (setup.getBorderAppliesTo() == PageBorderAppliesTo.OTHER_PAGES && firstPage))
            return null;

        float left;
        float top;
        float right;
        float bottom;
        if (setup.getBorderDistanceFrom() == PageBorderDistanceFrom.PAGE_EDGE)
        {
            left = 0;
            top = 0;
            // Page sizes are divided by 1000 to give points, so a width of 612000 gives 612; a
            // left and right distance of 24 then put the edges at 24 and 588.
            right = page.getWidth() / 1000.0F;
            bottom = page.getHeight() / 1000.0F;
            left += (float) borders.getLeftBorder().getDistanceFromText();
            top += (float) borders.getTopBorder().getDistanceFromText();
            right -= (float) borders.getRightBorder().getDistanceFromText();
            bottom -= (float) borders.getBottomBorder().getDistanceFromText();
        }
        else
        {
            // Text top and bottom are in the same thousandths as the page size; Integer.MIN_VALUE
            // marks a header or footer with no position, which is then left out.
            int textTop = page.getStartOffset(true);
            int textBottom = page.getEndOffset(true);
            StoryEntity header = page.getFirstStory();
            if (setup.getBorderSurroundsHeader() && header != null && header.getTop() != Integer.MIN_VALUE)
                textTop = Math.min(textTop, header.getTop());
            StoryEntity footer = page.getSecondStory();
            if (setup.getBorderSurroundsFooter() && footer != null && footer.getTop() != Integer.MIN_VALUE)
                textBottom = Math.max(textBottom, footer.getTop() + Math.max(0, footer.getHeight()));

            left = page.getLeftMargin() / 1000.0F - (float) borders.getLeftBorder().getDistanceFromText();
            top = textTop / 1000.0F - (float) borders.getTopBorder().getDistanceFromText();
            right = (page.getLeftMargin() + page.getContentWidth()) / 1000.0F
                    + (float) borders.getRightBorder().getDistanceFromText();
            bottom = textBottom / 1000.0F + (float) borders.getBottomBorder().getDistanceFromText();
        }

        // RectF takes a width and height, so they are derived from the four edges.
        borders.setBounds(new com.drarorel.tika.asp.words.internal.RectF(left, top, right - left, bottom - top));
        borders.setModified(setup.getBorderAlwaysInFront());
        return borders;
    }
}
