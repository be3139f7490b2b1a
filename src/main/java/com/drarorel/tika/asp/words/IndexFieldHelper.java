/*
 * Helpers that shape field results built level by level. createFieldBuilder and applyFieldStyle
 * place a builder at the field end and restyle the result paragraph, keeping bidi and a fixed set
 * of paragraph keys. applyFieldRunAttrs sets fonts and sizes. ensureTabStop adds a right tab at
 * the column's edge through findRightTab and addTabStop. adjustRunWidth measures the text before a
 * run; measureRun then tries tabPositionAfter and falls back to indentedPosition. Both read level
 * formats from paragraphFormatAt, and an undefined result means no tab is added.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StreamUtil;

final class IndexFieldHelper
{
    // Paragraph attribute keys passed when copying the field start paragraph's attributes.
    private static int[] tabPositions = new int[] {
            1292, 1302, 1340, 1310, 1430, 1520, 1500,
            1490, 1330, 1320, 1290, 1300, 1480, 1660
    };

    /**
     * Returns a builder at the field end. For types 8 and 13 a paragraph break is written first,
     * unless precedingSiblingsMatch is true.
     */
    static DocumentBuilder createFieldBuilder(Field field) throws Exception
    {
        // The builder works on the main document of the field start.
        DocumentBuilder builder = new DocumentBuilder(field.getStart().getMainDocument());

        // Field types 8 and 13 start their result on a new paragraph unless the field start check says otherwise.
        if (isNestedFieldType(field) && !field.getStart().precedingSiblingsMatch())
        {

            // When separator and end share a parent, the break goes at the end; otherwise it goes
            // at the separator's paragraph.
            if (field.getSeparator().getParentNode() != field.getEnd().getParentNode())
            {
                builder.moveTo(field.getSeparator().getParentParagraph());
            }
            else
            {
                builder.moveTo(field.getEnd());
            }

            // Type 73, or a start whose sibling check matches, gets no break.
            builder.writeln();
        }

        // The builder moves back to the end because the break above leaves it elsewhere.
        builder.moveTo(field.getEnd());
        return builder;
    }

    /**
     * Any field type other than 8, 13 or 73 throws IllegalArgumentException.
     */
    private static boolean isNestedFieldType(Field field)
    {
        // Evaluated first in createFieldBuilder's condition, so an unsupported type throws even
        // when the sibling check would match.
        switch (field.getType())
        {
            case 13:
            case 8: return true;
            case 73: return false;
            default: throw new IllegalArgumentException();
        }
    }

    // Applies the given style to a new paragraph before the one holding the field end.
    static void applyFieldStyle(Field field, DocumentBuilder builder, int styleIdentifier) throws Exception
    {
        // Break after the field end and move to the paragraph before the break.
        builder.moveTo(field.getEnd());
        // The break isolates the paragraph ending with the field end, so only it receives the
        // cleared formatting and the style.
        builder.writeln();
        // writeln splits at the field end and leaves the builder after it. Stepping back reaches
        // the paragraph that now ends with the field end.
        builder.moveTo(builder.getCurrentParagraph().getPreviousNonMarkupSibling());

        // Copy of the field start paragraph's attributes.
        ParagraphAttrCollection startParaAttrs = (ParagraphAttrCollection)field.getStart().getParentParagraph().getParagraphProperties().deepClone();

        // Store current RTL status of the paragraph.
        boolean supportsRtl = builder.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate();
        // Bidi is read before clearFormatting erases it. It is kept only when the document allows
        // bidi text on update.
        boolean rtlFlag = supportsRtl && builder.getParagraphFormat().getBidi();

        // Clear direct paragraph formatting and set the style.

        builder.getParagraphFormat().clearFormatting();
        // The style is set after clearing, so clearFormatting cannot wipe the identifier.
        builder.getParagraphFormat().setStyleIdentifier(styleIdentifier);

        // Restore the RTL setting of the paragraph.
        if (rtlFlag)
        {
            // Set only when bidi was on before, so a paragraph that was not bidi stays cleared.
            builder.getParagraphFormat().setBidi(true);
        }

        // Clear the paragraph mark font, keeping its RTL setting.
        boolean paraMarkRtlFlag = supportsRtl && builder.getCurrentParagraph().getParagraphBreakFont().getBidi();
        // The mark font is cleared separately from the paragraph format, and its bidi was read
        // just before for the same reason.
        builder.getCurrentParagraph().getParagraphBreakFont().clearFormatting();

        if (paraMarkRtlFlag)
        {
            builder.getCurrentParagraph().getParagraphBreakFont().setBidi(true);
        }

        // Copy attributes of the start paragraph to the current one, using the listed keys.
        startParaAttrs.copyAttrsTo(
                builder.getCurrentParagraph().getParagraphProperties(),
                tabPositions);
    }

    /**
     * Uses theme fonts when the document has a theme and fixed font names otherwise. Keys 270 and
     * 235 and size key 350 are set only when bidi updates are enabled.
     */
    static void applyFieldRunAttrs(Document doc, IFormattingSource source)
        throws Exception
    {
        // Read once and used for the right-to-left font keys and the size key 350 below.
        boolean supportsRtlUpdate = doc.getFieldOptions().isBidiTextSupportedOnUpdate();

        if (doc.getThemeOrNull() != null)
        {
            source.setRunAttr(230, FontRef.ofThemeFont(131076));
            source.setRunAttr(240, FontRef.ofThemeFont(131076));

            if (supportsRtlUpdate)
            {
                source.setRunAttr(270, FontRef.ofThemeFont(131074));
                source.setRunAttr(235, FontRef.ofThemeFont(131075));
            }

        }
        else
        {
            // Without theme fonts the runs get fonts set by name.
            source.setRunAttr(230, FontRef.ofName("Calibri"));
            source.setRunAttr(240, FontRef.ofName("Calibri"));

            if (supportsRtlUpdate)
            {
                source.setRunAttr(270, FontRef.ofName("Arial"));
                source.setRunAttr(235, FontRef.ofName("Calibri"));
            }
        }

        // Size attribute.
        source.setRunAttr(190, 22);

        // The bidi size is set only when bidi text is supported.
        if (supportsRtlUpdate)
        {
            // Same value 22 as key 190, so both sizes agree.
            source.setRunAttr(350, 22);
        }

        // Key 440 is set on every call, with or without a theme or bidi support.
        source.setRunAttr(440, BoolEx.TRUE);
    }

    /// <summary>
    /// If there is not a right tab, adds one at the end of the current paragraph.
    /// </summary>
    static void ensureTabStop(DocumentBuilder builder, Paragraph paragraph)
    {
        // Tests the builder's paragraph; the leader below comes from the paragraph argument, which
        // may be null.
        if (IndexFieldHelper.findRightTab(builder.getCurrentParagraph()) != null)
        {
            // An existing right stop ends the call, so repeated calls add at most one stop.
            return;
        }

        // Determine the maximum width for the current section
        Section section = builder.getCurrentSection();

        // Check if section is multi-columnar and in that case measure the maximum width of each column
        int numColumns = section.getSectionProperties().getColumnsCount();
        // The text width is in points while the column spacing is in twips, hence the division by
        // 20 below.
        double maxWidth = section.getPageSetup().getTextWidth();
        if (numColumns > 1)
        {
            int spacing = section.getSectionProperties().getColumnSpacing(); // tw units
            // Spacing is converted from twips to points. Example: width 468, 2 columns, spacing
            // 720: (468 − 36 × 1) / 2 = 216.
            maxWidth = (maxWidth - spacing / 20.0 * (numColumns - 1)) / numColumns; // points
        }

        // Half a point inside the right edge.
        double tabStop = maxWidth - 0.50;

        // Use the leader of the right tab stop of the given paragraph, if it has one
        int leader = 1;
        // The default leader 1 is kept when paragraph is null or its last stop is not a right
        // stop.
        TabStop rightTab = IndexFieldHelper.findRightTab(paragraph);
        if (rightTab != null)
        {
            leader = rightTab.getLeader();
        }

        // addTabStop adds nothing if the paragraph's style already has a non-clear stop at this
        // position.
        IndexFieldHelper.addTabStop(builder.getCurrentParagraph(), tabStop, 2, leader);
    }

    /// <summary>
    /// Finds a right tab stop at the end of specified paragraph; if paragraph is null return null.
    /// </summary>
    private static TabStop findRightTab(Paragraph paragraph)
    {
        if (paragraph == null)
        {
            return null;
        }

        // Only the last stop counts, and only when its alignment is 2.
        ParagraphAttrCollection paraProps = paragraph.buildParaProps(0);
        TabStopCollection tabStops = paraProps.getTabStops();
        if (tabStops == null)
        {
            return null;
        }

        if (tabStops.getCount() == 0)
        {
            return null;
        }

        // Only the last stop is checked; a right stop earlier in the list is ignored.
        if (tabStops.get(tabStops.getCount() - 1).getAlignment() != TabAlignment.RIGHT)
        {
            return null;
        }

        return tabStops.get(tabStops.getCount() - 1);
    }

    /// <summary>
    /// Adds a tab stop to the paragraph unless its style already has one at that position.
    /// </summary>
    private static void addTabStop(Paragraph paragraph, double position, int alignment, int leader)
    {

        ParagraphFormat paraFmt = paragraph.getParagraphFormat();
        // Stops are read from the paragraph's style, not its direct formatting, so a direct stop
        // at the same spot does not prevent the add.
        TabStopCollection tabStops = paraFmt.getStyle().getParagraphFormat().getTabStops();

        // Check if the tab stop we are about to insert can be inherited from parent styles.
        // If yes then we don't want to override it by adding it directly to paragraph.
        TabStop existingTabStop = tabStops.get(position);

        if (existingTabStop == null || existingTabStop.isClear())
        {
            paraFmt.getTabStops().add(position, alignment, leader);
        }
    }

    /// <summary>
    /// Appends a new child node which can contain text to a paragraph object.
    /// <seealso cref="Run"/>
    /// </summary>
    static Node appendRun(DocumentBuilder builder) throws Exception
    {
        Run run = new Run(builder.getDocument());
        // The run is appended as the last child of the current paragraph, whatever the builder's
        // position in it.
        builder.getCurrentParagraph().appendChild(run);
        return run;
    }

    /**
     * Returns -1 for null and -2 for empty, so callers can tell them apart from a code point.
     */
    static int firstCharCode(String text)
    {
        if (text == null)
        {
            return -1;
        }

        if (text.length() == 0)
        {
            return -2;
        }

        // A surrogate pair yields one code point above 0xFFFF, not just its first char.
        return text.codePointAt(0);
    }

    static void adjustRunWidth(Run run, int styleIdentifier, boolean isRtlPara) throws Exception
    {
        MessageFormatter.indexOf(run.getText(), ControlChar.TAB);

        // Text of the paragraph from its first child up to the run.
        CursorRange range = new CursorRange(run.getParentParagraph().getFirstChild(), true, run, false);
        // This text, up to but not including the run, is what measureRun measures with the run's
        // font.
        String paga = TextExtractor.extractTextKeepFields(range, true);

        // tabPos is -Double.MAX_VALUE when no position is found, and then no stop is added.
        double tabPos = measureRun(run.getMainDocument(), run.getFont(), paga, styleIdentifier, isRtlPara);

        // Insert a left tab stop at the calculated position into the paragraph of the run.
        if (!DoubleUtil.isUndefined(tabPos))
        {
            // A plain left stop, the same kind tabPositionAfter looks for.
            addTabStop(run.getParentParagraph(), tabPos, 0, 0);
        }

        // Run attributes are reset only after measuring, so the width uses the run's original
        // font.
        applyFieldRunAttrs(run.getMainDocument(), run);
    }

    private static double measureRun(Document doc, Font currentFont, String text, int styleIdentifier, boolean isRtlPara)
    {
        // The glyphs use the run's font name, size and bold or italic flags, so the width matches
        // that font.
        ScaledFont sf = doc.getCustomProperties()
                        .createGlyphs(currentFont.getName(), (float)currentFont.getSize(), currentFont.getBoldItalicFlags());

        // The width is in points, comparable with the indents read below.
        double width = sf.getTextWidthPoints(text);
        ParagraphFormat tocParaFmt = paragraphFormatAt(styleIdentifier, doc, isRtlPara);
        double firstLineIndent = tocParaFmt.getFirstLineIndent();
        double leftIndent = tocParaFmt.getLeftIndent();

        // Distance added before falling back to the indentation search.
        final double DefaultLeftTabDistPoints = 11.0;

        // Position at the end of the text.
        double tabPos = leftIndent + firstLineIndent + width;

        // Try to find a custom tab stop. If we cannot find one then use the indentation of the levels.
        double pos = tabPositionAfter(styleIdentifier, tabPos, doc, isRtlPara);
        // Without a left tab after the text, the search moves 11 points on and uses the level
        // indents.
        if (DoubleUtil.isUndefined(pos))
        {
            tabPos += DefaultLeftTabDistPoints;
            // Continuing the example with no stop: 122 + 11 = 133 is handed to indentedPosition.
            pos = indentedPosition(styleIdentifier, tabPos, doc);
        }

        // With a hanging indent, no position is returned when it does not lie past the hanging indent.
        if ((firstLineIndent < 0.0) && ((pos < -firstLineIndent) || (DoubleUtil.areEqual(pos, -firstLineIndent))))
        {
            pos = -Double.MAX_VALUE;
        }

        return pos;
    }

    /**
     * Returns the position reached through the first left tab stop after x,
     * limited by the hanging indent, or -Double.MAX_VALUE if there is none.
     */
    private static double tabPositionAfter(int styleId, double x, Document doc, boolean isRtlPara)
    {
        ParagraphFormat paraFormat = paragraphFormatAt(styleId, doc, isRtlPara);
        double firstLineIndent = paraFormat.getFirstLineIndent();
        double leftIndent = paraFormat.getLeftIndent();
        // With a hanging indent, add is the gap from x to the left indent. It caps the jump to the
        // tab stop, but only when positive.
        double add = firstLineIndent < 0.0 ? leftIndent - x : 0.0;
        TabStopCollection tabStops = paraFormat.getTabStops();
        TabStop customTabStop = tabStops.after(x);
        // Only a left-aligned stop, alignment 0, is used.
        boolean hasTab = customTabStop != null && customTabStop.getAlignment() == TabAlignment.LEFT;
        double result = -Double.MAX_VALUE;

        if (hasTab)
        {
            // Example: x 40, stop at 72, left indent 54 with a hanging indent: distance 32 is cut
            // to 14, giving 54.
            double distance = customTabStop.getPosition() - x;
            if (add > 0.0 && add < distance)
            {
                distance = add;
            }
            // A stop at or before x, or a non-positive cap, gives no result.
            if (distance > 0.0)
            {
                result = x + distance;
            }
        }

        return result;
    }

    /**
     * Returns a position past x taken from the hanging indent of the level style,
     * or from the left indent of one of the following levels up to level 9.
     */
    private static double indentedPosition(int styleId, double x, Document doc)
    {
        // Each round either returns or moves to the next level; level 9 ends the search.
        while (true)
        {
            ParagraphFormat paraFormat = paragraphFormatAt(styleId, doc, false);
            double firstLineIndent = paraFormat.getFirstLineIndent();
            double leftIndent = paraFormat.getLeftIndent();
            double add = firstLineIndent < 0.0 ? leftIndent - x : 0.0;

            // A negative add, from a left indent before x, is treated as zero.
            if (!(add > 0.0))
            {
                add = 0.0;
            }
            if (add > 0.0)
            {
                return x + add;
            }

            // From level 9 on, x is returned unchanged.
            if (styleId >= 9)
            {
                return x;
            }

            ParagraphFormat nextLevelParaFormat = paragraphFormatAt(styleId + 1, doc, false);

            // The first later level whose left indent lies past x gives the position.
            if ((nextLevelParaFormat.getLeftIndent() - x) > 0.0)
            {
                // Example: x is 133 at level 2 with no hanging indent. A level 3 left indent of
                // 140 gives 140; otherwise the search moves on to level 3.
                return nextLevelParaFormat.getLeftIndent();
            }

            styleId++;
        }
    }

    private static ParagraphFormat paragraphFormatAt(int styleId, Document doc, boolean isRtlPara)
    {
        // isRtlPara picks which level style id FieldToc returns; indentedPosition always asks with
        // false.
        int id = FieldToc.getLevelStyleId(styleId, isRtlPara);
        Style style = doc.getStyles().getByIdentifier(id, false);

        if (style != null)
        {
            // Mask 0 is passed, as in findRightTab, and the format is built over these properties
            // with the document styles.
            ParagraphAttrCollection props = style.buildParaProps(0);
            return new ParagraphFormat(props, doc.getStyles());
        }

        // The style is missing from the document: use the default style and indent by level.
        style = doc.getStyles().getBuiltInStyles().getByStyleIdentifier(id);

        // The default style's properties are cloned before the indent is set. Example: level 3
        // gets (3 − 1) × 11 = 22 points.
        ParagraphFormat paraFormat = new ParagraphFormat((ParaAttrSource)style.getParagraphProps().deepClone(), doc.getStyles());
        paraFormat.setLeftIndent((styleId - 1) * 11.0d);

        return paraFormat;
    }
}
