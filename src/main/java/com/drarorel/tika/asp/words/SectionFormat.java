/*
 * Holds a section's layout settings (page size, margins, columns, page numbering, notes and
 * borders) as values keyed by integer, with typed getters and setters over them. Every read goes
 * through getValueOrDefault, which falls back to the shared DEFAULTS collection that getParent
 * returns; setters store on the instance alone. DEFAULTS is built in the static initializer, so
 * unset keys resolve to the values seeded there. clearCaches and checkConsistency are the two
 * methods that rewrite stored values, keeping the paper code and the column count coherent with
 * the page size and column list.
 */
package com.drarorel.tika.asp.words;

/**
 * Section attributes stored by integer key. A key not set locally resolves through DEFAULTS,
 * which getParent returns, so every key a typed getter reads is seeded in the static block.
 *
 * Lengths are in twips. Page size is 2260 (width) and 2270 (height), the margins 2280 (left),
 * 2290 (right), 2300 (top), 2310 (bottom) and 2312 (gutter). Columns are 2350 (count), 2360
 * (evenly spaced), 2370 (spacing), 2380 (the column list, never defaulted) and 2060 (line
 * between). The page borders are 2130 (top), 2140 (left), 2150 (bottom) and 2160 (right).
 * Footnote options are 2500 to 2540; the endnote options use the same keys shifted by 100, and
 * the document keeps 2600 for all its sections.
 */
class SectionFormat extends WordAttrCollection {

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all sections, so they must not be edited in place.
     */
    private static SectionFormat DEFAULTS;

    /**
     * Every instance resolves unset keys against this one object, so a value set on DEFAULTS
     * reaches every section that has not set the key itself.
     */
    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    /**
     * Reads the seeded value for key regardless of what any section stores, for callers that need
     * the baseline rather than an instance value.
     */
    static Object getDefaultAttr(int key) {
        return DEFAULTS.getValueOrDefault(key);
    }

    /**
     * The locale that picks the default page size: the default locale of runs.
     */
    static int getDefaultLanguageId() {
        // This reads the run attribute defaults, so it follows the value RunAttrCollection holds
        // under 380 rather than any section setting.
        return (Integer) RunAttrCollection.getDefaultAttr(380);
    }

    final int getPageNumberStyle() {
        return (Integer) getValueOrDefault(2010);
    }

    final void setPageNumberStyle(int value) {
        set(2010, value);
    }

    /**
     * The heading level whose number prefixes page numbers; 0 means no chapter number. The
     * heading style of level n has the style identifier n, so this also names the chapter style.
     */
    final int getHeadingLevelForChapter() {
        return (Integer) getValueOrDefault(2020);
    }

    final void setHeadingLevelForChapter(int value) {
        set(2020, value);
    }

    /**
     * The separator between chapter and page number, as a ChapterPageSeparator value.
     */
    final int getChapterPageSeparator() {
        return (Integer) getValueOrDefault(2190);
    }

    final void setChapterPageSeparator(int value) {
        set(2190, value);
    }

    /**
     * When unset, a section starts on a new page, the seeded SectionStart.NEW_PAGE.
     */
    final int getSectionStart() {
        return (Integer) getValueOrDefault(2030);
    }

    final void setSectionStart(int value) {
        set(2030, value);
    }

    final boolean getDifferentFirstPageHeaderFooter() {
        return (Boolean) getValueOrDefault(2040);
    }

    final void setDifferentFirstPageHeaderFooter(boolean value) {
        set(2040, value);
    }

    final boolean getRestartPageNumbering() {
        return (Boolean) getValueOrDefault(2050);
    }

    final void setRestartPageNumbering(boolean value) {
        set(2050, value);
    }

    final boolean isLineBetween() {
        return (Boolean) getValueOrDefault(2060);
    }

    final void setLineBetween(boolean value) {
        set(2060, value);
    }

    final int getLineNumberRestartMode() {
        return (Integer) getValueOrDefault(2110);
    }

    final int getPageStartingNumber() {
        return (Integer) getValueOrDefault(2200);
    }

    final void setPageStartingNumber(int value) {
        set(2200, value);
    }

    /**
     * 0 measures the page borders from the text, 1 from the page edge.
     */
    final int getBorderDistanceFrom() {
        return (Integer) getValueOrDefault(2240);
    }

    final void setBorderDistanceFrom(int value) {
        set(2240, value);
    }

    /**
     * The distance of the header from the top edge of the page.
     */
    final int getHeaderPosition() {
        return (Integer) getValueOrDefault(2320);
    }

    final void setHeaderPosition(int value) {
        set(2320, value);
    }

    /**
     * The distance of the footer from the bottom edge of the page.
     */
    final int getFooterPosition() {
        return (Integer) getValueOrDefault(2330);
    }

    final void setFooterPosition(int value) {
        set(2330, value);
    }

    /**
     * Drops the values kept only as a cache of others: the printer paper code (2090), which stands
     * for the page size (2260/2270) it was read with and goes stale once that size changes, as
     * Section.setSectionAttr drops it for a new width or height. Without it the page size alone
     * describes the paper.
     */
    final void clearCaches() {
        // With the local value removed, 2090 resolves to its seeded default of 0 again.
        remove(2090);
    }

    final int getPageWidth() {
        return (Integer) getValueOrDefault(2260);
    }

    final int getPageHeight() {
        return (Integer) getValueOrDefault(2270);
    }

    final int getLeftMargin() {
        return (Integer) getValueOrDefault(2280);
    }

    final int getRightMargin() {
        return (Integer) getValueOrDefault(2290);
    }

    final int getColumnsCount() {
        return (Integer) getValueOrDefault(2350);
    }

    final void setColumnsCount(int value) {
        set(2350, value);
    }

    final boolean isEqualWidth() {
        return (Boolean) getValueOrDefault(2360);
    }

    final void setEqualWidth(boolean value) {
        set(2360, value);
    }

    final int getColumnSpacing() {
        return (Integer) getValueOrDefault(2370);
    }

    final void setColumnSpacing(int value) {
        set(2370, value);
    }

    /**
     * The columns of unequal width, or null when the section has none of its own.
     */
    final ColumnCollection getColumnCollection() {
        // getOwn skips DEFAULTS, and 2380 is never seeded, so a section without its own list
        // returns null rather than a shared object.
        return (ColumnCollection) getOwn(2380);
    }

    final void setColumnCollection(ColumnCollection value) {
        set(2380, value);
    }

    /**
     * The document grid type (SectionLayoutMode); DEFAULT means no grid.
     */
    final int getIndentMode() {
        return (Integer) getValueOrDefault(2430);
    }

    /**
     * The width in twips of one character of the document grid: the 12 point character widened by
     * the grid's character spacing (stored in 1/4096 point).
     */
    final int getIndent() {
        // Example: a stored spacing of 2048 adds round(2048 * 20 / 4096) = 10 twips, giving 250.
        // The default 0 gives 240, and -4096 narrows the character to 220.
        return 240 + Math.round((Integer) getValueOrDefault(2420) * 20 / 4096f);
    }

    /**
     * Makes the column settings agree: a section with columns of unequal width takes its column
     * count from them, with a warning.
     */
    final void checkConsistency(IWarningCallback callback) {
        ColumnCollection columns = getColumnCollection();
        // Nothing changes when there is no own list, when columns are of equal width (the
        // default), when the list is empty, or when the counts already match. Example: a list of 3
        // columns with a stored count of 1 logs a warning naming 3 and 1 and then stores 3.
        if (columns == null || isEqualWidth() || columns.getCount() == 0 || columns.getCount() == getColumnsCount())
            return;
        NodeUtils.warn(callback, 0, "Section has {0} columns of its own but a column count of {1}, corrected.",
                columns.getCount(), getColumnsCount());
        setColumnsCount(columns.getCount());
    }

    /**
     * The raw flag under 2390. Protection for forms is stored inverted, so true means the section
     * is not protected.
     */
    final boolean isProtected() {
        return (Boolean) getValueOrDefault(2390);
    }

    final void setProtectedFlag(boolean value) {
        set(2390, value);
    }

    final boolean getBidi() {
        return (Boolean) getValueOrDefault(2450);
    }

    /**
     * The footnote position (2500): a FootnotePosition value, or 0 for the end of the section and 3
     * for the end of the document, the positions of endnotes.
     */
    final int getFootnotePosition() {
        return (Integer) getValueOrDefault(2500);
    }

    /**
     * The footnote numbering rule (2510): when footnote numbering starts again at 1.
     */
    final int getNumberingRestart() {
        return (Integer) getValueOrDefault(2510);
    }

    final int getFootnoteColumns() {
        return (Integer) getValueOrDefault(2540);
    }

    static {
        // Every key that a getter casts must be seeded here. Otherwise getValueOrDefault yields
        // nothing to cast on an instance that never set the key. The page is letter size with the
        // margins, header and footer distances and column spacing that RTF assumes when a
        // document leaves them out.
        DEFAULTS = new SectionFormat();
        // Page number style 0, no chapter number, since 2020 is 0, and page numbering that
        // continues across sections, since 2050 is false.
        DEFAULTS.set(2010, Integer.valueOf(0));
        DEFAULTS.set(2020, Integer.valueOf(0));
        DEFAULTS.set(2030, Integer.valueOf(SectionStart.NEW_PAGE));
        DEFAULTS.set(2040, Boolean.FALSE);
        DEFAULTS.set(2050, Boolean.FALSE);
        DEFAULTS.set(2060, Boolean.FALSE);
        DEFAULTS.set(2070, Integer.valueOf(0));
        DEFAULTS.set(2080, Integer.valueOf(0));
        // The cached paper code defaults to 0, the value a section falls back to after
        // clearCaches.
        DEFAULTS.set(2090, Integer.valueOf(0));
        DEFAULTS.set(2100, Boolean.FALSE);
        DEFAULTS.set(2110, Integer.valueOf(LineNumberRestartMode.RESTART_PAGE));
        DEFAULTS.set(2120, Integer.valueOf(0));
        // These are four distinct Border objects, one per side, so no two sides share an instance,
        // though each one is shared by every section.
        DEFAULTS.set(2130, new Border());
        DEFAULTS.set(2140, new Border());
        DEFAULTS.set(2150, new Border());
        DEFAULTS.set(2160, new Border());
        DEFAULTS.set(2170, Integer.valueOf(360));
        DEFAULTS.set(2180, Integer.valueOf(1));
        DEFAULTS.set(2190, Integer.valueOf(0));
        // Page numbering starts from 1 when a section restarts it.
        DEFAULTS.set(2200, Integer.valueOf(1));
        DEFAULTS.set(2210, Integer.valueOf(Orientation.PORTRAIT));
        DEFAULTS.set(2220, Integer.valueOf(PageBorderAppliesTo.ALL_PAGES));
        DEFAULTS.set(2230, Boolean.TRUE);
        DEFAULTS.set(2240, Integer.valueOf(0));
        // At 1440 twips per inch this is 8.5 by 11 inches, with 1.25 inch left and right margins
        // and 1 inch top and bottom margins.
        DEFAULTS.set(2260, Integer.valueOf(12240));
        DEFAULTS.set(2270, Integer.valueOf(15840));
        DEFAULTS.set(2280, Integer.valueOf(1800));
        DEFAULTS.set(2290, Integer.valueOf(1800));
        DEFAULTS.set(2300, Integer.valueOf(1440));
        DEFAULTS.set(2310, Integer.valueOf(1440));
        DEFAULTS.set(2312, Integer.valueOf(0));
        // Header and footer sit 720 twips, half an inch, from the top and bottom edges.
        DEFAULTS.set(2320, Integer.valueOf(720));
        DEFAULTS.set(2330, Integer.valueOf(720));
        DEFAULTS.set(2340, Integer.valueOf(PageVerticalAlignment.TOP));
        // One column of equal width with 720 twips spacing, so checkConsistency has nothing to do
        // unless a section stores unequal widths and a column list whose count differs.
        DEFAULTS.set(2350, Integer.valueOf(1));
        DEFAULTS.set(2360, Boolean.TRUE);
        DEFAULTS.set(2370, Integer.valueOf(720));
        // TRUE under the inverted protection flag, so sections are unprotected unless one stores
        // false.
        DEFAULTS.set(2390, Boolean.TRUE);
        DEFAULTS.set(2400, Integer.valueOf(0));
        DEFAULTS.set(2410, Boolean.FALSE);
        // A grid character spacing of zero makes getIndent return exactly 240 twips.
        DEFAULTS.set(2420, Integer.valueOf(0));
        DEFAULTS.set(2430, Integer.valueOf(SectionLayoutMode.DEFAULT));
        DEFAULTS.set(2440, Integer.valueOf(0));
        DEFAULTS.set(2450, Boolean.FALSE);
        // Footnotes: bottom of page, continuous, from 1, arabic, no own columns.
        DEFAULTS.set(2500, Integer.valueOf(FootnotePosition.BOTTOM_OF_PAGE));
        DEFAULTS.set(2510, Integer.valueOf(FootnoteNumberingRule.CONTINUOUS));
        DEFAULTS.set(2520, Integer.valueOf(1));
        DEFAULTS.set(2530, Integer.valueOf(0));
        DEFAULTS.set(2540, Integer.valueOf(0));
        // Endnotes: end of document (3), continuous, from 1, lower roman (2), no own columns.
        DEFAULTS.set(2600, Integer.valueOf(3));
        DEFAULTS.set(2610, Integer.valueOf(FootnoteNumberingRule.CONTINUOUS));
        DEFAULTS.set(2620, Integer.valueOf(1));
        DEFAULTS.set(2630, Integer.valueOf(2));
        DEFAULTS.set(2640, Integer.valueOf(0));
    }
}
