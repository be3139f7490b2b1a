/*
 * Helpers for field updates that write generated content after a field's end: they place a
 * DocumentBuilder, restyle the paragraph that results, set default run fonts and sizes, and add
 * tab stops. beginField and applyFieldStyle both move the builder to the field end and may break
 * the paragraph there, so callers receive a builder already at the insertion point. measureRun
 * finds where the text before a run ends, using the paragraph format of the style FieldToc assigns
 * to a level, and adds a left tab stop at the next tab position. The level helpers fall back to a
 * default style indented 11 per level when the document has no such style.
 */
package tika.words;

final class FieldUtils {
    /**
     * Returns a builder on the main document, left at the field end. For block-type fields whose
     * start has real content before it in its paragraph, a paragraph break is written first so the
     * generated content begins a paragraph of its own.
     */
    static DocumentBuilder beginField(Field field) throws Exception {
        DocumentBuilder builder = new DocumentBuilder(field.getStart().getMainDocument());
        if (isBlockType(field)) {
            if (!field.getStart().precededOnlyByMarkers()) {
                // When the separator and the end have different parents, the break goes into the
                // separator's paragraph rather than at the end node.
                if (field.getSeparator().getParentNode() != field.getEnd().getParentNode()) {
                    builder.moveTo(field.getSeparator().getParentParagraph());
                }
                else {
                    builder.moveTo(field.getEnd());
                }
                builder.writeln();
            }
        }

        // Moving to the end in every case means the returned builder points at the field end
        // whichever branch ran.
        builder.moveTo(field.getEnd());
        return builder;
    }

    /**
     * Types 13 and 8 count as block and 73 as inline. Any other type throws
     * IllegalArgumentException, so beginField accepts only these three.
     */
    private static boolean isBlockType(Field field) {
        switch (field.getType()) {
            case 13:
            case 8:
                return true;

            case 73:
                return false;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Writes a break after the field end, then steps back to the paragraph before the new one and
     * replaces its formatting with the given style identifier.
     */
    static void applyFieldStyle(Field field, DocumentBuilder builder, int styleIdentifier) throws Exception {
        builder.moveTo(field.getEnd());
        builder.writeln();
        builder.moveTo(builder.getCurrentParagraph().getPreviousSiblingSkippingMarkers());
        // The start paragraph's properties are cloned before clearFormatting runs below, so the
        // selected attributes can still be copied back at the end even when the start and current
        // paragraphs are the same.
        ParagraphProperties2 pp = (ParagraphProperties2) field.getStart().getParentParagraph().getParagraphProperties().deepClone();
        boolean isBidiOnUpdate = builder.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate();
        // Bidi survives the clear only when the document allows bidi text on update and the
        // paragraph was already bidi.
        boolean isBidi = isBidiOnUpdate && builder.getParagraphFormat().getBidi();

        builder.getParagraphFormat().clearFormatting();
        builder.getParagraphFormat().setStyleIdentifier(styleIdentifier);

        if (isBidi) {
            builder.getParagraphFormat().setBidi(true);
        }

        // The paragraph-break font follows the same rule: its bidi flag is kept only under the
        // same option and only if it was already set.
        isBidi = isBidiOnUpdate && builder.getCurrentParagraph().getParagraphBreakFont().getBidi();
        builder.getCurrentParagraph().getParagraphBreakFont().clearFormatting();

        if (isBidi) {
            builder.getCurrentParagraph().getParagraphBreakFont().setBidi(true);
        }

        // Only the keys listed in styleIds are restored from the clone on top of the new style.
        // All other paragraph formatting stays cleared.
        pp.copyAttributesTo(builder.getCurrentParagraph().getParagraphProperties(), styleIds);
    }

    /**
     * Attributes 230 and 240 are always set, and 270 and 235 only in bidi-on-update mode. They
     * take theme indices when the document has theme data, and fixed font names otherwise.
     */
    static void setDefaultRunAttributes(Document document, ContentNode2 node) throws Exception {
        boolean isBidiOnUpdate = document.getFieldOptions().isBidiTextSupportedOnUpdate();

        if (document.getThemeData() != null) {
            node.setRunAttr(230, PropertyKeys.ofThemeIndex(131076));
            node.setRunAttr(240, PropertyKeys.ofThemeIndex(131076));

            if (isBidiOnUpdate) {
                node.setRunAttr(270, PropertyKeys.ofThemeIndex(131074));
                node.setRunAttr(235, PropertyKeys.ofThemeIndex(131075));
            }
        }
        else {
            node.setRunAttr(230, PropertyKeys.ofName("Calibri"));
            node.setRunAttr(240, PropertyKeys.ofName("Calibri"));

            if (isBidiOnUpdate) {
                node.setRunAttr(270, PropertyKeys.ofName("Arial"));
                node.setRunAttr(235, PropertyKeys.ofName("Calibri"));
            }
        }

        // The value 22 is always written to attribute 190 and is mirrored to 350 only in bidi
        // mode. Attribute 440 is then always set to BoolEx.TRUE.
        node.setRunAttr(190, 22);

        if (isBidiOnUpdate) {
            node.setRunAttr(350, 22);
        }

        node.setRunAttr(440, BoolEx.TRUE);
    }

    /**
     * Does nothing when the builder's current paragraph already ends its resolved tab list with a
     * right-aligned stop. Otherwise it adds one at the column's right edge, taking its leader from
     * the given paragraph's right tab or using leader 1.
     */
    static void addRightTab(DocumentBuilder builder, Paragraph paragraph) {
        if (getRightAlignedTab(builder.getCurrentParagraph()) != null) {
            return;
        }

        Section section = builder.getCurrentSection();
        int columnCount = section.getSectionProperties().getColumnsCount();
        double rightTabPosition = section.getPageSetup().getTextAreaWidth();
        // With several columns, the width of one column is used. For example, a 500 text area with
        // 2 columns and 720 twips of spacing (36 points) gives (500 - 36) / 2 = 232.
        if (columnCount > 1) {
            // column spacing is stored in twips
            int spacing = section.getSectionProperties().getColumnSpacing();
            rightTabPosition = (rightTabPosition - ((double)spacing / 20 * (columnCount - 1))) / columnCount;
        }

        TabStop existingTab = getRightAlignedTab(paragraph);
        int leader = existingTab != null ? existingTab.getLeader() : 1;
        // The stop sits half a point inside the edge, so 232 becomes 231.5. Alignment 2 is the
        // value getRightAlignedTab treats as right-aligned, so a second call finds this stop and
        // returns early.
        addTabStopIfMissing(builder.getCurrentParagraph(), rightTabPosition - 0.5, 2, leader);
    }

    /**
     * Only the last stop of the resolved list is examined. A right-aligned stop followed by any
     * other stop gives null, as do a null paragraph and a null or empty collection.
     */
    private static TabStop getRightAlignedTab(Paragraph paragraph) {
        if (paragraph == null) {
            return null;
        }

        ParagraphProperties2 paragraphPropertiesData = paragraph.getResolvedParagraphProperties(0);
        TabStopCollection tabStops = paragraphPropertiesData.getTabStops();
        if (tabStops == null) {
            return null;
        }

        if (tabStops.getCount() == 0) {
            return null;
        }

        if ((tabStops.get(tabStops.getCount() - 1)).getAlignment() != 2) {
            return null;
        }

        return tabStops.get(tabStops.getCount() - 1);
    }

    /**
     * The stop is added to the paragraph's own tabs only when the paragraph's style has no stop at
     * that exact position, or has one marked as clear. A live stop in the style suppresses the
     * addition.
     */
    private static void addTabStopIfMissing(Paragraph paragraph, double position, int alignment, int leader) {
        ParagraphFormat paragraphFormat = paragraph.getParagraphFormat();
        TabStop existingTabStop = paragraphFormat.getStyle().getParagraphFormat().getTabStops().get(position);
        if (existingTabStop == null || existingTabStop.isClear()) {
            paragraphFormat.getTabStops().add(position, alignment, leader);
        }
    }

    /**
     * The run is appended as the last child of the current paragraph, not at the builder's cursor.
     */
    static Node appendRun(DocumentBuilder builder) throws Exception {
        Run run = new Run(builder.getDocument());
        builder.getCurrentParagraph().appendChild(run);
        return run;
    }

    /**
     * Returns -1 for null, -2 for an empty string, and otherwise the CharUtils type of the first
     * character.
     */
    static int firstCharCode(String s) {
        if (s == null) {
            return -1;
        }

        if (s.length() == 0) {
            return -2;
        }

        return tika.words.internal.CharUtils.getCharType(s.charAt(0));
    }

    static void measureRun(Run run, int level, boolean rightAlignInUpdate) throws Exception {
        tika.words.internal.MessageFormatter.indexOf(run.getText(), ControlChar.TAB);
        // The range runs from the paragraph's first child to the run, and hidden text is included
        // in the extracted text, so the measured width covers everything that precedes the run on
        // the line.
        NodeRange2 range = new NodeRange2(run.getParentParagraph().getFirstChild(), true, run, false);
        String measuredText = TextExtractor.extractWithHidden(range, true);

        double width = measureTextWidth(run.getMainDocument(), run.getFont(), measuredText, level, rightAlignInUpdate);
        // The lowest double value means no position was found. In that case no stop is added, but
        // the run still receives its default attributes.
        if (!tika.words.internal.MathUtil.isMinValue(width)) {
            addTabStopIfMissing(run.getParentParagraph(), width, 0, 0);
        }

        setDefaultRunAttributes(run.getMainDocument(), run);
    }

    private static double measureTextWidth(Document doc, Font fontInfo, String text, int level, boolean rightAlignInUpdate) {
        tika.words.internal.SizedFont sizedFont = doc.getDocumentProperties().getSizedFont(fontInfo.getName(), (float)fontInfo.getSize(), fontInfo.getStyleBits());
        double textWidthInPoints = sizedFont.measureTextPoints(text);

        ParagraphFormat paragraphFormat = getFormatForLevel(level, doc, rightAlignInUpdate);
        double hangingIndent = paragraphFormat.getFirstLineIndent();
        double indentation = paragraphFormat.getLeftIndent();

        // For example, a left indent of 22, a first-line indent of -11 and text 30 wide give a
        // position of 41. When no left tab follows, the search restarts from 52 at indent
        // positions.
        double currentPosition = indentation + hangingIndent + textWidthInPoints;
        double nextTabPosition = nextTabPosition(level, currentPosition, doc, rightAlignInUpdate);
        if (tika.words.internal.MathUtil.isMinValue(nextTabPosition)) {
            nextTabPosition = findIndentPosition(level, currentPosition + 11, doc);
        }

        // With a hanging indent, a result at or before the hang width is rejected. For a
        // first-line indent of -11, a result of 11 or less returns the lowest double, so no stop
        // is added inside the hang.
        if (hangingIndent < 0 && (nextTabPosition < -hangingIndent || tika.words.internal.MathUtil.areEqual(nextTabPosition, -hangingIndent))) {
            return -1.7976931348623157E+308D;
        }

        return nextTabPosition;
    }

    /**
     * Result is the position of the next left-aligned stop after position in the level's style.
     * With a hanging indent, it is capped by the gap to the left indent when that gap is positive
     * and shorter. It returns the lowest double when there is no such stop or the distance is not
     * positive.
     */
    private static double nextTabPosition(int level, double position, Document doc, boolean rightAlignInUpdate) {
        ParagraphFormat paragraphFormat = getFormatForLevel(level, doc, rightAlignInUpdate);
        double hangingIndent = paragraphFormat.getFirstLineIndent();
        double indentation = paragraphFormat.getLeftIndent();
        double amount = 0.0D;
        if (hangingIndent < 0) {
            amount = indentation - position;
        }

        TabStopCollection tabStops = paragraphFormat.getTabStops();
        TabStop nextTabStop = tabStops.after(position);
        boolean isLeftTabInFront = nextTabStop != null && nextTabStop.getAlignment() == 0;

        if (isLeftTabInFront) {
            double distance = nextTabStop.getPosition() - position;
            // For example, with position 30, the next left stop at 72 and a left indent of 36
            // under a hanging indent, the amount is 6 and the distance 42, so the result is 36.
            if (amount > 0.0D && amount < distance) {
                distance = amount;
            }

            if (distance > 0.0D)
                return position + distance;
        }
        return -1.7976931348623157E+308D;
    }

    /**
     * Walks upward through the levels. It returns the left indent when a hanging indent places it
     * to the right of position, or else the next level's left indent when that lies to the right.
     * It stops at level 9 and returns position unchanged.
     */
    private static double findIndentPosition(int level, double position, Document doc) {
        while (true) {
            ParagraphFormat paragraphFormat = getFormatForLevel(level, doc, false);
            double hangingIndent = paragraphFormat.getFirstLineIndent();
            double indentation = paragraphFormat.getLeftIndent();
            double amount = 0.0;
            if (hangingIndent < 0) {
                amount = indentation - position;
            }

            if (amount > 0.0)
                return position + amount;

            if (level >= 9)
                return position;

            ParagraphFormat next = getFormatForLevel(level + 1, doc, false);
            double nextIndentation = next.getLeftIndent();
            if (nextIndentation - position > 0.0D) {
                return nextIndentation;
            }

            level++;
        }
    }

    /**
     * The default-style branch edits a clone, not the default style's own properties, and sets a
     * left indent of 11 * (level - 1), so level 3 gets 22 and level 1 gets 0.
     */
    private static ParagraphFormat getFormatForLevel(int level, Document doc, boolean rightAlignInUpdate) {
        int styleId = FieldToc.getStyleIdForLevel(level, rightAlignInUpdate);
        Style style = doc.getStyles().findByStyleIdentifier(styleId, false);
        if (style != null) {
            ParagraphProperties2 data = style.getResolvedParagraphProperties(0);
            return new ParagraphFormat(data, doc.getStyles());
        }

        Style defaultStyle = doc.getStyles().getDefaultStyles().getByStyleIdentifier(styleId);
        ParagraphProperties2 pp = defaultStyle.getParagraphProperties();
        ParagraphFormat paragraphFormat = new ParagraphFormat((ParagraphPropertiesSource)pp.deepClone(), doc.getStyles());
        paragraphFormat.setLeftIndent(11 * (level - 1));
        return paragraphFormat;
    }

    // Paragraph attribute keys copied from the field's paragraph to the inserted one.
    private static int[] styleIds = new int[] {
            1292, 1302, 1340, 1310, 1430, 1520, 1500, 1490, 1330, 1320, 1290, 1300, 1480, 1660
    };
}
