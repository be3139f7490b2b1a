/*
 * Exports document fields to ODF text markup through three visitor callbacks, visitFieldStart,
 * visitFieldSeparator and visitFieldEnd, which are visited in that order for each field. At a
 * top-level start the instruction text is collected into fieldInstruction, then either styles are
 * written (text mode) or the numeric field type is dispatched to a writer that emits the matching
 * text:, draw: or index element through the context's XML writer. Writers for links, bookmark
 * references and sequences leave their element open, so the separator writes the field's result
 * text inside it and the end closes it. The context's page counter rises at each counted start and
 * falls at each counted end; while it is positive, nested starts and ends only adjust it and
 * return 1. The instruction, merge texts, variable name and flags stay in fields between the three
 * calls for one field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

/**
 * One instance serves many fields: the state fields below are overwritten at each top-level start
 * and read again by the separator and end of the same field.
 */
final class FieldExporter {
    private OdtWriter context;
    /**
     * StyleTracker that writes paragraph, inline, date and graphic styles in text mode, and hands
     * out the frame and date style names used in the markup.
     */
    private StyleTracker paragraphWriter;
    /**
     * Holds the FrameProperties of the checkbox graphic style and writes them as graphic
     * properties.
     */
    private GraphicPropertiesWriter styleStack;
    /**
     * Writes change markup around each field start, end and separator, but only outside text mode
     * and mode 5.
     */
    private OdtRevisionWriter boundaryWriter;
    /**
     * Opens and closes the span around most field elements, and exports the merge before and after
     * texts as runs.
     */
    private InlineExporter spanWriter;

    /**
     * Field of the last top-level start; writeDateField reads its lock state and stored result.
     */
    private Field currentField;
    /**
     * Instruction text of the current top-level field. Nested starts return before parseFieldCode
     * runs, so this still holds the outer field's code when the outer separator and end are
     * visited.
     */
    private String fieldInstruction;
    /**
     * Name written by the last writeVariableSet; writeBookmarkRef compares reference names against
     * it.
     */
    private String variableName;
    /**
     * Text of the \b switch of a type 59 field with quotes stripped; parseFieldCode resets it to
     * empty for every other type.
     */
    private String mergeBeforeText;
    /**
     * Text of the \f switch of a type 59 field; writeFieldEnd exports it as a run after the field
     * when non-empty.
     */
    private String mergeAfterText;
    /**
     * Whether the current start has a matching end later in the same paragraph; read by
     * shouldSkipField and shouldWrapFieldType.
     */
    private boolean hasEndInParagraph;
    /**
     * True when writeBookmarkRef wrote nothing because the reference directly follows a type 6
     * field that set the same name; writeBookmarkRefEnd then skips the closing tag and clears it.
     */
    private boolean refEmitted;
    /**
     * Read by isTopLevelField: when false, the end switches exporting off even inside nested
     * fields.
     */
    private boolean inFieldResult;

    /**
     * All four helpers share this context and so write through the same XML writer.
     */
    FieldExporter(OdtWriter context) throws Exception {
        this.context = context;
        this.boundaryWriter = new OdtRevisionWriter(this.context);
        this.paragraphWriter = new StyleTracker(this.context);
        this.styleStack = new GraphicPropertiesWriter(this.context);
        this.spanWriter = new InlineExporter(this.context);
        // Starts true so shouldWrapFieldType can pass for a separator visited before any top-level
        // start has set it.
        this.hasEndInParagraph = true;
    }

    /**
     * Returns 1 only when the start lies inside an already counted field; every other path,
     * including skipped fields, returns 0.
     */
    final int visitFieldStart(FieldChar fieldStart) throws Exception {
        // Switched on for every start, nested or skipped; visitFieldEnd switches it off again when
        // isTopLevelField holds.
        this.context.setExporting(true);
        this.currentField = fieldStart.getField();

        // Set before the nesting test, so a type 4 start sets this flag even when nested.
        if (fieldStart.getFieldType() == 4) {
            this.inFieldResult = true;
        }

        // A positive counter means an enclosing counted field is open. The nested start is counted
        // too so that its end sees a counter above 1 and is also treated as nested. Example: outer
        // start sets 0 to 1, inner plain start 1 to 2, inner end lowers it back to 1 and returns
        // 1.
        if (this.context.getPageCounter() > 0) {
            if (isPlainField(fieldStart)) {
                this.context.setPageCounter(this.context.getPageCounter() + 1);
            }
            return 1;
        }

        // Computed only for top-level starts, after the nesting test.
        this.hasEndInParagraph = hasFieldEndAhead(fieldStart);

        // Skipped starts are not counted; isFieldEndSkipped tests mode 6, paragraph pairing and
        // smart-tag parents from the end side, so the matching end is not lowered either.
        if (shouldSkipField(fieldStart)) {
            this.context.setCurrentNode(fieldStart, null);
            return 0;
        }

        // Cleared again by visitFieldEnd for the same type.
        if (fieldStart.getFieldType() == 59) {
            this.context.setPageFlag(true);
        }

        // Cleared again by visitFieldEnd for the same type.
        if (fieldStart.getFieldType() == 6) {
            this.context.setInShape(true);
        }

        Paragraph myParaEx = fieldStart.getParentParagraph();
        // Outside header/footer mode every paragraph passes; in that mode only fields whose
        // paragraph is in a header or footer are written.
        if (myParaEx.isInHeaderFooter() || !this.context.isHeaderOrFooterMode()) {
            if (FieldUtils.isSpecialFieldChar(fieldStart)) {
                this.context.setInFrame(true);
            }

            // Parsed before either branch because the style writers and the element writers both
            // read fieldInstruction and the merge texts.
            parseFieldCode(fieldStart);

            // Text mode writes only styles; the other modes except mode 5 write the field markup,
            // and mode 5 writes neither here.
            if (this.context.isTextMode()) {
                exportFieldResult(fieldStart);
            } else if (this.context.getMode() != 5) {
                // Change markup brackets the dispatched element; elements left open by the writer
                // are closed later in visitFieldEnd.
                this.boundaryWriter.writeChangeStart(fieldStart);
                dispatchField(fieldStart);
                this.boundaryWriter.writeChangeEnd(fieldStart);
            }
        }

        this.context.setCurrentNode(fieldStart, null);

        // Counted after writing, so during dispatch the counter still holds the value from before
        // this field; visitFieldEnd lowers it with the same test.
        if (isPlainField(fieldStart)) {
            this.context.setPageCounter(this.context.getPageCounter() + 1);
        }

        return 0;
    }

    /**
     * The grouped handlers run first; each returns true when it recognised the type and wrote its
     * element, so those types never reach the switch below.
     */
    private void dispatchField(FieldChar fieldStart) throws Exception {
        this.inFieldResult = true;
        if (handleKnownField(fieldStart)) {
            return;
        }
        // Types 88, 3, 37 and 12 leave their element open here; writeFieldEnd closes it. Types 8
        // and 13 open an index that writeIndexEnd closes.
        switch (fieldStart.getFieldType()) {
            case 8:
            case 13:
                writeTocOrIndex(fieldStart);
                break;
            case 4:
                writeIndexMark();
                break;
            case 84:
                writeFieldAdvance();
                break;
            case 88:
                writeHyperlink();
                break;
            case 3:
            case 37:
                writeBookmarkRef(fieldStart);
                break;
            case 12:
                writeSequence();
                break;
            case 30:
                handleTemplateName();
                break;
            case 29:
                handleFileName();
                break;
            case 85:
                handleDocProperty();
                break;
            case 33:
                writePageNumber();
                break;
            case 6:
                writeVariableSet();
                break;
            // Unsupported types get a warning and inFieldResult is cleared. A span is opened
            // unless the type is simple; such types are outside isHandledFieldType, so
            // needsFieldEndResult makes writeFieldEnd close that span.
            default:
                reportUnsupportedField(fieldStart);
                this.inFieldResult = false;
                if (!isSimpleFieldType(fieldStart.getFieldType())) {
                    this.spanWriter.openSpan();
                }
        }
    }

    /**
     * Stops at the first handler that claims the type; the five handlers list disjoint types.
     */
    private boolean handleKnownField(FieldChar fieldStart) throws Exception {
        if (handleDocPropertyField(fieldStart)
                || handleDateField(fieldStart)
                || handleDatabaseField(fieldStart)
                || handleFormField(fieldStart)
                || handleCountField(fieldStart)) {
            return true;
        }
        return false;
    }

    /**
     * Types 83 and 70 are cast to FieldStart to get the form field; both writers return without
     * output when it is null. Type 71 looks its form field up among the siblings instead.
     */
    private boolean handleFormField(FieldChar fieldStart) throws Exception {
        switch (fieldStart.getFieldType()) {
            case 71:
                writeCheckBox(fieldStart);
                break;
            case 83:
                writeDropDown(((FieldStart) fieldStart).getFormField());
                break;
            case 70:
                writeTextInput(((FieldStart) fieldStart).getFormField());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Both counts write a num-format taken from the instruction.
     */
    private boolean handleCountField(FieldChar fieldStart) {
        switch (fieldStart.getFieldType()) {
            case 26:
                writeCountField("text:page-count");
                break;
            case 27:
                writeCountField("text:word-count");
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Type 59 writes the placeholder element plus the merge before text; the after text is written
     * at the field end.
     */
    private boolean handleDatabaseField(FieldChar fieldStart) {
        switch (fieldStart.getFieldType()) {
            case 44:
                writeDatabaseRowNumber();
                break;
            case 41:
                writeDatabaseNext();
                break;
            case 59:
                writeMergeField();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Each writer puts the field's stored result text inside the element; locked fields also get a
     * fixed date value.
     */
    private boolean handleDateField(FieldChar fieldStart) {
        switch (fieldStart.getFieldType()) {
            case 21:
                writeDateField("text:creation-date");
                break;
            case 22:
                writeDateField("text:modification-date");
                break;
            case 23:
                writeDateField("text:print-date");
                break;
            case 31:
                writeDateField("text:date");
                break;
            case 32:
                writeDateField("text:time");
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The second argument decides whether text:fixed="false" is added: types 17, 20 and 15 are
     * written without it, all the others here with it.
     */
    private boolean handleDocPropertyField(FieldChar fieldStart) {
        switch (fieldStart.getFieldType()) {
            case 17:
                writeSimpleField("text:initial-creator", true);
                break;
            case 20:
                writeSimpleField("text:creator", true);
                break;
            case 15:
                writeSimpleField("text:title", true);
                break;
            case 16:
                writeSimpleField("text:subject", false);
                break;
            case 18:
                writeSimpleField("text:keywords", false);
                break;
            case 19:
                writeSimpleField("text:description", false);
                break;
            case 25:
                writeSimpleField("text:editing-duration", false);
                break;
            case 24:
                writeSimpleField("text:editing-cycles", false);
                break;
            case 61:
                writeSimpleField("text:author-initials", false);
                break;
            case 60:
                writeSimpleField("text:author-name", false);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Text-mode counterpart of dispatchField: writes only the styles the markup will refer to, for
     * the same parsed field.
     */
    private void exportFieldResult(FieldChar fieldStart) {
        if (FieldUtils.isSpecialFieldChar(fieldStart)) {
            this.paragraphWriter.writeHeaderFooterParagraph(fieldStart.getParentParagraph(), false, false);
        }

        // Cleared first and set again by each branch below that runs, so it ends true whenever any
        // of them was taken.
        this.inFieldResult = false;

        if (fieldStart.getFieldType() == 59) {
            writeMergeFields(fieldStart);
        }

        // The date style is built from the format switch found in the instruction, the same value
        // writeDateField tests before naming a data style.
        if (isDateFieldType(fieldStart.getFieldType())) {
            this.inFieldResult = true;
            this.paragraphWriter.writeDateStyle(FieldUtils.extractDateFormat(this.fieldInstruction));
        }

        // Type 71 gets a graphic style for the control that writeCheckBox draws.
        if (fieldStart.getFieldType() == 71) {
            writeCheckBoxFrame();
        }

        // Non-simple types get an inline style for the span that dispatchField or a writer opens
        // around them.
        if (!isSimpleFieldType(fieldStart.getFieldType())) {
            this.inFieldResult = true;
            this.paragraphWriter.writeInlineStyle(fieldStart);
        }
    }

    /**
     * Writes a standalone graphic style named by nextFrameName, top aligned, with zIndex raised by
     * one from its default; writeCheckBox also names its draw:style-name with nextFrameName.
     */
    private void writeCheckBoxFrame() {
        this.inFieldResult = true;

        FrameProperties frameProperties = new FrameProperties();
        frameProperties.verticalAlign = "top";
        frameProperties.zIndex++;
        this.styleStack.setFrame(frameProperties);

        // The style element is started here, filled by writeGraphicProperties and closed right
        // after, so nothing else may be written in between.
        this.paragraphWriter.startStyleWithoutParent(this.paragraphWriter.nextFrameName(), "graphic");
        this.styleStack.writeGraphicProperties(false);
        this.context.getXmlWriter().closeElementNamed("style:style");
    }

    /**
     * One inline style per non-empty merge text, for the before run exported by writeMergeField
     * and the after run exported by writeFieldEnd.
     */
    private void writeMergeFields(FieldChar fieldStart) {
        this.inFieldResult = true;

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.mergeBeforeText)) {
            this.paragraphWriter.writeInlineStyle(fieldStart);
        }
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.mergeAfterText)) {
            this.paragraphWriter.writeInlineStyle(fieldStart);
        }
    }

    /**
     * The name after DOCPROPERTY is matched case-insensitively against DOC_STAT_KEYS. Example:
     * "DOCPROPERTY Paragraphs" gives index 0 and a paragraph count; "DOCPROPERTY Client" falls to
     * default and writes a user-defined field named "Client" with its case kept.
     */
    private void handleDocProperty() {
        String classicName = FieldUtils.extractFieldArgument(this.fieldInstruction, "DOCPROPERTY");
        switch (DOC_STAT_KEYS.indexOf(classicName.toLowerCase())) {
            case 0:
                writeCountField("text:paragraph-count");
                break;
            case 1:
                writeCountField("text:character-count");
                break;
            default:
                writeUserDefinedField(classicName);
        }
    }

    /**
     * The element is self-closed by the raw "/>" after its only attribute, whose display mode is
     * derived from the instruction switches.
     */
    private void handleFileName() {
        this.spanWriter.openSpan();
        this.context.getXmlWriter().writeStartTag("text:file-name");
        this.context.getXmlWriter().writeQuotedAttribute("text:display", FieldUtils.toFilenameMode(this.fieldInstruction));
        this.context.getXmlWriter().writeRawString("/>");
        this.spanWriter.closeSpan();
    }

    /**
     * Types in neither list get no warning; fieldName comes from the FieldTypes lookup.
     */
    private void reportUnsupportedField(FieldChar fieldStart) {
        String fieldName = FieldTypes.getFieldTypeName(fieldStart.getFieldType());
        switch (fieldStart.getFieldType()) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 10:
            case 11:
            case 14:
            case 28:
            case 34:
            case 35:
            case 38:
            case 42:
            case 43:
            case 45:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 56:
            case 57:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 72:
            case 74:
            case 75:
            case 77:
            case 79:
            case 80:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 6301:
            case 6302:
                this.context.addWarning(1, com.drarorel.tika.asp.words.internal.MessageFormatter.format("Export of FieldType.{0} is not supported {1}", fieldName, "by ODT format."));
                break;
            // This group's message differs from the first group's only in its trailing phrase.
            case 5:
            case 9:
            case 36:
            case 39:
            case 40:
            case 46:
            case 47:
            case 55:
            case 58:
            case 73:
            case 78:
            case 81:
            case 87:
            case 89:
            case 95:
            case 1980:
            case 100500:
                this.context.addWarning(1, com.drarorel.tika.asp.words.internal.MessageFormatter.format("Export of FieldType.{0} is not supported {1}", fieldName, "to this format by Aspose.Words."));
        }
    }

    /**
     * Removes every "XE" and every double quote, trims spaces and splits on ':'. One key becomes
     * the string value; two become key1 and string value; three or more become key1, key2 and a
     * string value joined from the rest. Example: Fruit:Apple:Red:Ripe gives key1 Fruit, key2
     * Apple, string value Red:Ripe.
     */
    private void writeIndexMark() {
        OdfXmlWriter xmlWriter = this.context.getXmlWriter();
        String instruction = this.fieldInstruction.replace("XE", "").replace("\"", "");
        String[] keys = com.drarorel.tika.asp.words.internal.MessageFormatter.split(com.drarorel.tika.asp.words.internal.MessageFormatter.trim(instruction, ' '), ':');
        int keyCount = keys.length;

        xmlWriter.writeStartElement("text:alphabetical-index-mark");
        if (keyCount > 0) {
            // With one key it is the entry text itself; with more, the first key is the top-level
            // heading.
            xmlWriter.writeAttributeIfNotEmpty(keyCount == 1 ? "text:string-value" : "text:key1", keys[0]);
            if (keyCount > 1) {
                xmlWriter.writeAttributeIfNotEmpty(keyCount == 2 ? "text:string-value" : "text:key2", keys[1]);
                if (keyCount > 2) {
                    String combined = keys[2];
                    for (int i = 3; i < keyCount; i++) {
                        // Rejoins with ':' the parts that split had separated, so colons beyond
                        // the second are kept in the entry text.
                        combined = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:{1}", combined, keys[i]);
                    }
                    xmlWriter.writeAttributeIfNotEmpty("text:string-value", combined);
                }
            }
        }
        xmlWriter.closeElementNamed("text:alphabetical-index-mark");
    }

    /**
     * Type 8 opens an alphabetical index, every other caller here a table of contents; both are
     * closed by writeIndexEnd at the field end.
     */
    private void writeTocOrIndex(FieldChar field) throws Exception {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        Paragraph myParaEx = field.getParentParagraph();
        String endParaTag = this.context.getParagraphTagName(myParaEx);
        this.context.setListCounter(0);

        String tagName = "text:table-of-content";
        if (field.getFieldType() == 8) {
            tagName = "text:alphabetical-index";
        }

        // A start that is not the paragraph's first child sits inside an open paragraph, which is
        // closed so the index is not nested in it; writeParagraphStart then reopens the paragraph
        // inside index-body.
        if (!field.isFirstChild()) {
            xmlWriter2.closeElementNamed(endParaTag);
        }

        xmlWriter2.writeStartElement(tagName);
        writeIndexSource(field, tagName);
        xmlWriter2.writeStartElement("text:index-body");
        this.context.writeParagraphStart(myParaEx, endParaTag);
    }

    /**
     * Reads the \o switch, strips quotes and splits on '-'. Example: \o "1-3" gives levels 1 and
     * 3, so outline-level is written as 3 and three entry templates follow. Without a second part
     * the level and template count default to 9.
     */
    private void writeIndexSource(FieldChar field, String tagName) {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        String sourceTagName = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}-source", tagName);
        String entryTagName = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}-entry-template", tagName);

        String[] levels = com.drarorel.tika.asp.words.internal.MessageFormatter.split(com.drarorel.tika.asp.words.internal.MessageFormatter.trim(FieldUtils.extractFieldArgument(this.fieldInstruction, "o"), '\"'), '-');

        int levelCount = 9;
        // Base style identifier; each level adds its zero-based index, so level 0 uses the base
        // itself.
        int styleIndex = field.getFieldType() == 13 ? 19 : 10;

        xmlWriter2.writeStartElement(sourceTagName);
        if (levels.length > 1) {
            xmlWriter2.writeAttributeIfNotEmpty("text:outline-level", levels[1]);
            // The attribute is written from the raw string while the loop count is parsed from it,
            // so both come from the same upper bound.
            levelCount = com.drarorel.tika.asp.words.internal.IntParser.parseInt(levels[1]);
        } else {
            xmlWriter2.writeIntAttribute("text:outline-level", 9);
        }

        xmlWriter2.writeEmptyElement("text:index-title-template");
        for (int i = 0; i < levelCount; i++) {
            writeIndexLevel(entryTagName, i, styleIndex);
        }

        xmlWriter2.closeElementNamed(sourceTagName);
    }

    /**
     * levelIndex is zero-based, so outline-level is written one-based. Each template lists
     * chapter, entry text, a right-aligned tab with dot leader and the page number.
     */
    private void writeIndexLevel(String levelTagName, int levelIndex, int currentStyleIndex) {
        OdfXmlWriter xmlWriter = this.context.getXmlWriter();
        xmlWriter.writeStartElement(levelTagName);
        xmlWriter.writeIntAttribute("text:outline-level", levelIndex + 1);

        StyleCollection styles = this.context.getDocument().getStyles();
        Style tocStyle = styles.getByStyleIdentifier(currentStyleIndex + levelIndex);
        xmlWriter.writeAttributeIfNotEmpty("text:style-name", OdfValueMapper.listStyleName(tocStyle));

        xmlWriter.writeEmptyElement("text:index-entry-chapter");
        xmlWriter.writeEmptyElement("text:index-entry-text");

        xmlWriter.writeStartElement("text:index-entry-tab-stop");
        xmlWriter.writeAttributeIfNotEmpty("style:type", "right");
        xmlWriter.writeAttributeIfNotEmpty("style:leader-char", ".");
        xmlWriter.closeElementNamed("text:index-entry-tab-stop");

        xmlWriter.writeEmptyElement("text:index-entry-page-number");
        xmlWriter.closeElementNamed(levelTagName);
    }

    /**
     * Mirror of writeTocOrIndex: close the open paragraph unless the end is its first child, close
     * index-body and the index element, then reopen the paragraph.
     */
    private void writeIndexEnd(FieldChar fieldEnd) throws Exception {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        Paragraph myParaEx = fieldEnd.getParentParagraph();
        String endParaTag = this.context.getParagraphTagName(myParaEx);

        if (!fieldEnd.isFirstChild()) {
            xmlWriter2.closeElementNamed(endParaTag);
        }

        xmlWriter2.closeElementNamed("text:index-body");
        // Pairs with writeStartElement(tagName) in writeTocOrIndex.
        xmlWriter2.endElement();

        this.context.writeParagraphStart(myParaEx, endParaTag);
    }

    /**
     * Writes an open text:bookmark-ref; the separator writes the result text into it and
     * writeBookmarkRefEnd closes it.
     */
    private void writeBookmarkRef(FieldChar fieldStart) {
        String referenceName = getRefName();

        // A reference that directly follows a type 6 field setting the same name is not written;
        // refEmitted records this so the separator and end skip their parts.
        FieldEnd fieldEnd = NodeUtils.castOrNull(fieldStart.getPreviousSibling(), FieldEnd.class);
        if (fieldEnd != null && fieldEnd.getFieldType() == 6 && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(referenceName, this.variableName)) {
            this.refEmitted = true;
            return;
        }

        this.refEmitted = false;

        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        xmlWriter2.writeStartTag("text:bookmark-ref");
        // Type 37 always refers to the page; otherwise a " \p" switch, with its leading space,
        // selects direction and anything else selects text.
        if (fieldStart.getFieldType() == 37) {
            xmlWriter2.writeQuotedAttribute("text:reference-format", "page");
        } else if (this.fieldInstruction.indexOf(" \\p") != -1) {
            xmlWriter2.writeQuotedAttribute("text:reference-format", "direction");
        } else {
            xmlWriter2.writeQuotedAttribute("text:reference-format", "text");
        }
        // Last attribute of the open start tag; no end tag is written here.
        xmlWriter2.writeOpenTag("text:ref-name", referenceName);
    }

    /**
     * Concatenates the text of every node after the separator and writes it escaped. Callers pass
     * the separator's own type, so the loop stops at the first FieldEnd; getNextSiblingOrAncestor
     * lets it leave the current parent.
     */
    private void collectFieldText(FieldChar fieldStart, int stopType) {
        Node node = fieldStart.getNextSibling();

        String resultText = "";
        while (node != null && (!(node instanceof FieldEnd) || stopType != fieldStart.getFieldType())) {
            resultText = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}{1}", resultText, node.getText());

            node = node.getNextSiblingOrAncestor();
        }

        this.context.getXmlWriter().writeText(resultText);
    }

    /**
     * Resets the instruction and merge texts before collecting, so values never carry over from
     * the previous field.
     */
    private void parseFieldCode(FieldChar fieldStart) {
        this.mergeBeforeText = "";
        this.mergeAfterText = "";
        this.fieldInstruction = "";

        collectInstructionText(fieldStart);

        if (fieldStart.getFieldType() == 59) {
            // Only the quote characters are trimmed, so spaces inside the quoted argument survive,
            // as between a greeting and the merged value.
            this.mergeBeforeText = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(FieldUtils.extractFieldArgument(this.fieldInstruction, "\\b"), '\"');
            this.mergeAfterText = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(FieldUtils.extractFieldArgument(this.fieldInstruction, "\\f"), '\"');
        }
    }

    /**
     * Walks the siblings after the start, counting nested starts and ends, and appends the text of
     * each level-0 node. Example: runs "REF ", nested field containing "x", then " \h" give "REF
     * \h": "x" is skipped because its level is 1.
     */
    private void collectInstructionText(FieldChar fieldStart) {
        int fieldLevel = 0;
        Node childNode = fieldStart.getNextSibling();
        // Stops at a level-0 separator or end; nested separators and ends do not stop the walk.
        while (isFieldContentNode(childNode, fieldLevel)) {
            switch (childNode.getNodeType()) {
                case NodeType.FIELD_START:
                    fieldLevel++;
                    break;
                case NodeType.FIELD_END:
                    fieldLevel--;
                    break;
                default:
                    if (isInstructionText(fieldLevel, childNode)) {
                        this.fieldInstruction = com.drarorel.tika.asp.words.internal.MessageFormatter.concat(this.fieldInstruction, childNode.getText());
                    }
            }

            childNode = childNode.getNextSibling();
        }
    }

    /**
     * Null ends the walk; a separator or end only ends it when no nested field is open.
     */
    private static boolean isFieldContentNode(Node currentNode, int fieldLevel) {
        return currentNode != null && ((currentNode.getNodeType() != NodeType.FIELD_END && currentNode.getNodeType() != NodeType.FIELD_SEPARATOR) || fieldLevel != 0);
    }

    private static boolean isInstructionText(int fieldLevel, Node currentNode) {
        // Nodes whose text is empty or only spaces are dropped entirely, though kept nodes are
        // appended untrimmed.
        return fieldLevel == 0 && currentNode.getNodeType() != NodeType.FIELD_SEPARATOR && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(com.drarorel.tika.asp.words.internal.MessageFormatter.trim(currentNode.getText(), ' '));
    }

    /**
     * A \p switch anywhere in the instruction selects the full path; otherwise name and extension.
     * The display attribute is carried inside the tag name string, and isFixed true means no
     * text:fixed is added.
     */
    private void handleTemplateName() {
        String globalTemplateDisplayPreference =
                (this.fieldInstruction.indexOf("\\p") == -1)
                        ? "name-and-extension"
                        : "full";

        String text = com.drarorel.tika.asp.words.internal.MessageFormatter.format("text:template-name text:display=\"{0}\"", globalTemplateDisplayPreference);

        writeSimpleField(text, true);
    }

    /**
     * Exports the \b text as a plain run before the span, then a database-display element showing
     * the column name. Example: "MERGEFIELD Name" gives column Name and visible text «Name».
     */
    private void writeMergeField() {
        String text = FieldUtils.extractFieldArgument(this.fieldInstruction, "MERGEFIELD");
        String columnName = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(com.drarorel.tika.asp.words.internal.MessageFormatter.trim(text, '\"'), ' ');

        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.mergeBeforeText)) {
            // The exporting flag is switched off only for this run and restored right after, so
            // the field element below is written with it on.
            this.context.setExporting(false);
            this.spanWriter.exportInline(new Run(this.context.getDocument(), this.mergeBeforeText));
            this.context.setExporting(true);
        }

        this.spanWriter.openSpan();
        xmlWriter2.writeStartTag("text:database-display");
        xmlWriter2.writeQuotedAttribute("text:column-name", columnName);

        writeDatabaseSource();
        context.getXmlWriter().writeText(com.drarorel.tika.asp.words.internal.MessageFormatter.format("\u00AB{0}\u00BB", columnName));

        xmlWriter2.writeEndTag("text:database-display");
        this.spanWriter.closeSpan();
    }

    private void writeDatabaseNext() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        xmlWriter2.writeStartTag("text:database-next");
        writeDatabaseSource();
        xmlWriter2.writeEndTag("text:database-next");
    }

    private void writeDatabaseRowNumber() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        xmlWriter2.writeStartTag("text:database-row-number");
        writeDatabaseSource();
        xmlWriter2.writeEndTag("text:database-row-number");
    }

    /**
     * The database name is left out in a header or an endnote; the table type is the last
     * attribute, so callers write content or the end tag right after.
     */
    private void writeDatabaseSource() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        if (!this.context.isInHeader() && !this.context.isEndnote()) {
            xmlWriter2.writeQuotedAttribute("text:database-name", "");
        }

        xmlWriter2.writeQuotedAttribute("text:table-name", "");

        xmlWriter2.writeOpenTag("text:table-type", "table");
    }

    /**
     * Returns 1 only for ends of nested fields; those only lower the counter. Top-level ends close
     * what the start opened and restore the context flags.
     */
    final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        // Evaluated before the counter is lowered below, so a value of 1 here is this field's own
        // count.
        if (isTopLevelField()) {
            this.context.setExporting(false);
        }

        // An end inside another exported field only decrements the counter, and only when its
        // start was counted. Type 88 starts are never counted, so for them any positive counter
        // means an enclosing field.
        if (isNestedFieldEnd(fieldEnd)) {
            if (isPlainField(fieldEnd)) {
                this.context.setPageCounter(this.context.getPageCounter() - 1);
            }
            return 1;
        }

        int fieldType = fieldEnd.getFieldType();

        if (fieldType == 6) {
            this.context.setInShape(false);
        }

        // Skipped ends return before the counter is lowered, matching starts that shouldSkipField
        // left uncounted.
        if (isFieldEndSkipped(fieldEnd)) {
            this.context.setCurrentNode(fieldEnd, null);
            return 0;
        }

        Paragraph myParaEx = fieldEnd.getParentParagraph();
        if (myParaEx.isInHeaderFooter() || !this.context.isHeaderOrFooterMode()) {
            // Text mode and mode 5 write at most the header/footer paragraph style for special
            // field characters.
            if (this.context.isTextMode() || this.context.getMode() == 5) {
                writeFormFieldEnd(fieldEnd);
            } else {
                this.boundaryWriter.writeChangeStart(fieldEnd);
                writeFieldEnd(fieldEnd, xmlWriter2);
                this.boundaryWriter.writeChangeEnd(fieldEnd);
            }
        }

        this.context.setCurrentNode(fieldEnd, null);

        if (fieldType == 59) {
            this.context.setPageFlag(false);
        }

        // Same test as isPlainField, so this decrement pairs with the increment at the end of
        // visitFieldStart; it runs after writeFieldEnd, which therefore still sees this field
        // counted.
        if ((fieldType != 88) && !FieldUtils.isSpecialFieldChar(fieldEnd)) {
            this.context.setPageCounter(this.context.getPageCounter() - 1);
        }

        // Set by visitFieldSeparator for the same type.
        if (fieldType == 37) {
            this.context.setInTable(false);
        }

        if (FieldUtils.isSpecialFieldChar(fieldEnd)) {
            this.context.setInFrame(false);
        }

        return 0;
    }

    /**
     * Text-mode counterpart of writeFieldEnd: only special field characters write a paragraph
     * style, mirroring exportFieldResult.
     */
    private void writeFormFieldEnd(FieldEnd fieldEnd) {
        if (FieldUtils.isSpecialFieldChar(fieldEnd)) {
            this.paragraphWriter.writeHeaderFooterParagraph(fieldEnd.getParentParagraph(), false, false);
        }
    }

    /**
     * Closes what the start's writer left open: the link for 88, the bookmark reference for 3 and
     * 37, the sequence for 12, the index for 8 and 13, then the span, then writes the merge after
     * text outside the field.
     */
    private void writeFieldEnd(FieldEnd fieldEnd, OdfXmlWriter xmlWriter2) throws Exception {
        if (fieldEnd.getFieldType() == 88) {
            // Repeats the call made in writeHyperlink, so the end tag is written exactly when the
            // start tag was.
            if (FieldUtils.resolveImagePath(this.fieldInstruction, this.context.getDocument().getBaseUri(), false) != null) {
                xmlWriter2.writeEndTag("text:a");
            }
        }

        if (fieldEnd.getFieldType() == 37 || fieldEnd.getFieldType() == 3) {
            writeBookmarkRefEnd();
        }

        if (fieldEnd.getFieldType() == 12) {
            xmlWriter2.writeEndTag("text:sequence");
        }

        if (fieldEnd.getFieldType() == 6) {
            this.context.setInShape(false);
        }

        if (fieldEnd.getFieldType() == 13 || fieldEnd.getFieldType() == 8) {
            writeIndexEnd(fieldEnd);
        }

        if (needsFieldEndResult(fieldEnd)) {
            this.spanWriter.closeSpan();
        }

        // Written after the span is closed, so the \f text lies outside the field's element.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.mergeAfterText)) {
            this.spanWriter.exportInline(new Run(this.context.getDocument(), this.mergeAfterText));
        }
    }

    /**
     * True for types outside isHandledFieldType, except type 88 without a resolvable link.
     * Example: type 12 gives true, so its span is closed; type 88 in a frame is simple, so false.
     */
    private boolean needsFieldEndResult(FieldEnd fieldEnd) {
        String imgPath = FieldUtils.resolveImagePath(this.fieldInstruction, this.context.getDocument().getBaseUri(), false);

        return !isHandledFieldType(fieldEnd.getFieldType()) && !(imgPath == null && fieldEnd.getFieldType() == 88);
    }

    /**
     * When the reference was suppressed at the start, no tag is open and nothing is closed.
     */
    private void writeBookmarkRefEnd() {
        if (isBookmarkRefEmitted()) {
            return;
        }

        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        xmlWriter2.writeEndTag("text:bookmark-ref");
        // Reset so the next reference field starts from the written case.
        this.refEmitted = false;
    }

    /**
     * Needs both the flag and an unchanged reference name, since the flag alone could outlast its
     * field.
     */
    private boolean isBookmarkRefEmitted() {
        return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(getRefName(), this.variableName) && this.refEmitted;
    }

    /**
     * True when at most this field is counted, when nothing set inFieldResult, or when the context
     * reports an inline break.
     */
    private boolean isTopLevelField() {
        return this.context.getPageCounter() <= 1 || !this.inFieldResult || this.context.isBreakInline();
    }

    private boolean isNestedFieldEnd(FieldEnd fieldEnd) {
        return !FieldUtils.isSpecialFieldChar(fieldEnd) && (this.context.getPageCounter() > 1 || (fieldEnd.getFieldType() == 88) && this.context.getPageCounter() > 0);
    }

    /**
     * Skips an end in mode 6, one with no matching start earlier in its paragraph unless it is a
     * special field character, and one whose parent is a smart tag.
     */
    private boolean isFieldEndSkipped(FieldEnd fieldEnd) {
        return this.context.getMode() == 6 || !(hasFieldStartBehind(fieldEnd) || FieldUtils.isSpecialFieldChar(fieldEnd)) || fieldEnd.getParentNode() instanceof SmartTag;
    }

    /**
     * Writes the result text of reference and sequence fields into their open element and sets
     * exporting for the result that follows.
     */
    final int visitFieldSeparator(FieldSeparator fieldSep) {
        // The three tests together hold only when the counter is exactly 2 and no frame is open.
        if (this.context.getPageCounter() > 1 && !this.context.isInFrame() && this.context.getPageCounter() == 2) {
            return 1;
        }

        if (this.context.getMode() == 6) {
            return 0;
        }

        Paragraph myParaEx = fieldSep.getParentParagraph();
        // Same paragraph filter as the start and end; fields filtered out there are not continued
        // here.
        if (!myParaEx.isInHeaderFooter() && this.context.isHeaderOrFooterMode()) {
            return 0;
        }

        // Cleared again by visitFieldEnd for the same type.
        if (fieldSep.getFieldType() == 37) {
            this.context.setInTable(true);
        }

        // Exporting stays on for the result only for listed types whose start had a matching end
        // in the paragraph.
        this.context.setExporting(shouldWrapFieldType(fieldSep.getFieldType()));

        if (needsSeparatorResult(fieldSep)) {
            collectFieldText(fieldSep, fieldSep.getFieldType());
        }

        this.context.setCurrentNode(fieldSep, null);

        myParaEx = fieldSep.getParentParagraph();
        if ((myParaEx.isInHeaderFooter() || !this.context.isHeaderOrFooterMode())
                && !this.context.isTextMode() && this.context.getMode() != 5) {
            // Only the change end is written here; the start and end visits each write their own
            // pair.
            this.boundaryWriter.writeChangeEnd(fieldSep);
        }

        return 0;
    }

    /**
     * The && binds tighter than ||: either a written reference (3 or 37) or any sequence (12), and
     * in both cases only outside text mode, mode 5 and frames.
     */
    private boolean needsSeparatorResult(FieldSeparator fieldSep) {
        return (isFieldSeparatorType(fieldSep.getFieldType()) && !isBookmarkRefEmitted() || (fieldSep.getFieldType() == 12))
               && !this.context.isTextMode() && this.context.getMode() != 5 && !this.context.isInFrame();
    }

    private static boolean isFieldSeparatorType(int fieldType) {
        return fieldType == 3 || (fieldType == 37);
    }

    /**
     * Scans forward through the paragraph's children, raising the depth at each start and lowering
     * it at each non-matching end. Example: start A, start B, end B, end A gives depth 1 at B, 0
     * after end B, and end A matches at depth 0 if its type equals A's.
     */
    private static boolean hasFieldEndAhead(FieldChar fieldStart) {
        Paragraph myParaEx = fieldStart.getParentParagraph();
        int startIndex = myParaEx.getChildNodes().indexOf(fieldStart);
        int fieldDepth = 0;
        Node currentNode;

        for (int i = startIndex + 1; i < myParaEx.getChildNodes().getCount(); i++) {
            currentNode = myParaEx.getChildNodes().get(i);

            if (currentNode.getNodeType() == NodeType.FIELD_START) {
                fieldDepth++;
            }

            // A later start nested under this one ends the search without a match.
            if (currentNode.getNodeType() == NodeType.FIELD_START && currentNode.hasAncestorNode(fieldStart)) {
                return false;
            } else if (isMatchingFieldEnd(fieldStart, currentNode, fieldDepth)) {
                return true;
            } else if (currentNode.getNodeType() == NodeType.FIELD_END) {
                fieldDepth--;
            }
        }

        return false;
    }

    private static boolean isMatchingFieldEnd(FieldChar fieldStart, Node currentNode, int fieldDepth) {
        return currentNode.getNodeType() == NodeType.FIELD_END && ((FieldEnd) currentNode).getFieldType() == fieldStart.getFieldType() && fieldDepth == 0;
    }

    /**
     * Backward mirror of hasFieldEndAhead: depth rises at each end and falls at each non-matching
     * start, matching a start of the same type at depth 0.
     */
    private static boolean hasFieldStartBehind(FieldChar fieldEnd) {
        Paragraph myParaEx = fieldEnd.getParentParagraph();
        int startIndex = myParaEx.getChildNodes().indexOf(fieldEnd);
        int fieldDepth = 0;
        Node currentNode;

        for (int i = startIndex - 1; i >= 0; i--) {
            currentNode = myParaEx.getChildNodes().get(i);

            if (currentNode.getNodeType() == NodeType.FIELD_END) {
                fieldDepth++;
            }

            if (currentNode.getNodeType() == NodeType.FIELD_END && currentNode.hasAncestorNode(fieldEnd)) {
                return false;
            } else if (isMatchingFieldStart(fieldEnd, currentNode, fieldDepth)) {
                return true;
            } else if (currentNode.getNodeType() == NodeType.FIELD_START) {
                fieldDepth--;
            }
        }

        return false;
    }

    private static boolean isMatchingFieldStart(FieldChar fieldEnd, Node currentNode, int fieldDepth) {
        return currentNode.getNodeType() == NodeType.FIELD_START && ((FieldStart) currentNode).getFieldType() == fieldEnd.getFieldType() && fieldDepth == 0;
    }

    /**
     * Writes a string variable-set with the value taken from the instruction for that name, then
     * records the name so a following reference to it is not written again.
     */
    private void writeVariableSet() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        String setName = FieldUtils.extractSetName(this.fieldInstruction);

        this.spanWriter.openSpan();

        xmlWriter2.writeStartTag("text:variable-set");
        xmlWriter2.writeQuotedAttribute("text:name", setName);
        xmlWriter2.writeOpenTag("office:value-type", "string");
        xmlWriter2.writeText(FieldUtils.extractQuotedArgument(this.fieldInstruction, setName));
        xmlWriter2.writeEndTag("text:variable-set");

        this.spanWriter.closeSpan();

        this.variableName = setName;
    }

    /**
     * Writes the field's name as description and its result as content, with whitespace runs
     * turned into text:s elements because ODF collapses plain spaces.
     */
    private void writeTextInput(FormField field) throws Exception {
        if (field == null) return;

        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        this.spanWriter.openSpan();

        xmlWriter2.writeStartTag("text:text-input");
        xmlWriter2.writeOpenTag("text:description", field.getName());

        String defaultValue = field.getResult();
        // Tokens alternate between whitespace and other text; the first and last positions are
        // passed so leading and trailing spaces are kept.
        ArrayList<String> split = splitByCharClass(defaultValue);
        for (int i = 0; i < split.size(); i++) {
            String token = split.get(i);
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(token)) {
                writeSpaces(token.length(), i == 0, i == split.size() - 1);
            } else {
                xmlWriter2.writeText(token);
            }
        }

        xmlWriter2.writeEndTag("text:text-input");
        this.spanWriter.closeSpan();
    }

    /**
     * Splits into runs that are all whitespace or all non-whitespace. Example: "a  b" gives "a", "
     * ", "b"; an empty string gives an empty list.
     */
    private static ArrayList<String> splitByCharClass(String source) {
        ArrayList<String> result = new ArrayList<>();

        if (source.length() == 0) return result;

        StringBuilder sb = new StringBuilder();

        sb.append(source.charAt(0));
        for (int i = 1; i < source.length(); i++) {
            char current = source.charAt(i);
            char previous = source.charAt(i - 1);

            if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(current) != com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(previous)) {
                NodeUtils.addItem(result, sb.toString());
                sb.setLength(0);
            }

            sb.append(current);
        }

        if (sb.length() > 0) NodeUtils.addItem(result, sb.toString());

        return result;
    }

    /**
     * One space between words is written as plain text, but at the start or end as text:s. Longer
     * runs: leading ones become one text:s with count; others keep one plain space plus text:s for
     * the rest. Example: three middle spaces give " " and text:c 2.
     */
    private void writeSpaces(int count, boolean processWhitespace, boolean processLeadingSpaces) {
        if (count <= 0) return;

        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        if (count == 1) {
            if (!processWhitespace && !processLeadingSpaces)
                xmlWriter2.writeText(" ");
            else
                xmlWriter2.writeEmptyElement("text:s");
        } else {
            if (processWhitespace)
                xmlWriter2.writeElementWithAttrs("text:s", "text:c", count);
            else {
                xmlWriter2.writeText(" ");
                xmlWriter2.writeElementWithAttrs("text:s", "text:c", count - 1);
            }
        }
    }

    /**
     * With isFixed false the attribute text is written after the start tag before the raw "/>"
     * self-closes the element.
     */
    private void writeSimpleField(String tagName, boolean isFixed) {
        String fixedVal = "";
        if (!isFixed) fixedVal = " text:fixed=\"false\"";

        this.spanWriter.openSpan();
        this.context.getXmlWriter().writeStartTag(tagName);
        this.context.getXmlWriter().writeText(fixedVal);
        this.context.getXmlWriter().writeRawString("/>");
        this.spanWriter.closeSpan();
    }

    /**
     * Skipped entirely under the strict 1.1 schema option, where isSimpleFieldType also treats
     * type 83 as simple.
     */
    private void writeDropDown(FormField field) {
        if (field == null || this.context.getSaveOptions().isStrictSchema11()) return;

        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        this.spanWriter.openSpan();
        xmlWriter2.writeRawString("<text:drop-down>");

        for (String entry : field.getDropDownItems()) {
            xmlWriter2.writeStartTag("text:label");
            xmlWriter2.writeOpenTag("text:value", entry);
            xmlWriter2.writeEndTag("text:label");
        }

        // The selected text follows the labels as the element's visible content.
        xmlWriter2.writeText(field.getDropDownSelectedText());

        xmlWriter2.writeEndTag("text:drop-down");
        this.spanWriter.closeSpan();
    }

    /**
     * The form field is not null here because shouldSkipField skips type 71 starts without one.
     */
    private void writeCheckBox(FieldChar fieldStart) {
        FormField formField = findFormField(fieldStart);
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();
        String checkBoxSize;
        if (formField.isCheckBoxExactSize()) {
            checkBoxSize = this.context.formatMeasure(formField.getCheckBoxSize());
        } else {
            // 9.0 is used whenever no exact size is set.
            checkBoxSize = this.context.formatMeasure(9.0);
        }

        this.spanWriter.openSpan();
        xmlWriter2.writeStartTag("draw:control");
        xmlWriter2.writeQuotedAttribute("draw:style-name", this.paragraphWriter.nextFrameName());
        xmlWriter2.writeQuotedAttribute("svg:width", checkBoxSize);
        xmlWriter2.writeQuotedAttribute("svg:height", checkBoxSize);
        xmlWriter2.writeQuotedAttribute("text:anchor-type", "as-char");
        // The control name is built from the context's row index, raised right after so the next
        // checkbox gets a different name. Example: index 0 gives control0, then 1.
        xmlWriter2.writeOpenTag("draw:control", com.drarorel.tika.asp.words.internal.MessageFormatter.format("control{0}", this.context.getRowIndex()));
        xmlWriter2.writeEndTag("draw:control");

        this.spanWriter.closeSpan();

        this.context.setRowIndex(this.context.getRowIndex() + 1);
    }

    /**
     * Locked fields also carry a fixed date value parsed from the stored result.
     */
    private void writeDateField(String tagName) {
        OdfXmlWriter xmlWriter = this.context.getXmlWriter();

        this.spanWriter.openSpan();
        xmlWriter.writeStartTag(tagName);
        if (this.currentField.isLocked()) {
            Ref<com.drarorel.tika.asp.words.internal.DateValue> parsedDate = new Ref<>(null);
            boolean result = DateValue.tryParse(this.currentField.getResult(), ColorValue.getInvariantCulture(), 24, parsedDate);

            // A result that does not parse falls back to DateValue.MIN_VALUE, so the attribute is
            // still written.
            if (!result) parsedDate.set(DateValue.MIN_VALUE);

            xmlWriter.writeQuotedAttribute("text:date-value", parsedDate.get().format(dateFormatPattern(), ColorValue.getInvariantCulture().getLocale()));
            xmlWriter.writeQuotedAttribute("text:fixed", "true");
        }

        // With a format switch the data style name is the last attribute; otherwise the start tag
        // is closed with a bare ">".
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(FieldUtils.extractDateFormat(this.fieldInstruction)))
            xmlWriter.writeOpenTag("style:data-style-name", paragraphWriter.nextDateStyleName());
        else
            xmlWriter.writeRawString(">");

        xmlWriter.writeText(this.currentField.getResult());
        xmlWriter.writeEndTag(tagName);
        this.spanWriter.closeSpan();
    }

    /**
     * Orders day and month by which of "D" and "M" comes first in the format switch. Example:
     * "D.M.yyyy" gives yyyy-dd-MMTHH:mm:ss; "M/D/yyyy" gives yyyy-MM-ddTHH:mm:ss.
     */
    private String dateFormatPattern() {
        String formatPattern = FieldUtils.extractDateFormat(this.fieldInstruction);
        boolean usAbbreviation = com.drarorel.tika.asp.words.internal.MessageFormatter.indexOf(formatPattern, "D") < com.drarorel.tika.asp.words.internal.MessageFormatter.indexOf(formatPattern, "M");
        return "yyyy"
                + (usAbbreviation ? "-dd-MM" : "-MM-dd")
                + "THH:mm:ss";
    }

    /**
     * Writes nothing when no location resolves; writeFieldEnd makes the same test, so neither tag
     * is written.
     */
    private void writeHyperlink() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        String docLocation = FieldUtils.resolveImagePath(this.fieldInstruction, this.context.getDocument().getBaseUri(), false);
        if (docLocation == null) return;

        // Inside a frame no span is opened; isSimpleFieldType treats type 88 in a frame as simple,
        // so none is closed.
        if (!this.context.isInFrame()) this.spanWriter.openSpan();

        xmlWriter2.writeStartTag("text:a");
        xmlWriter2.writeQuotedAttribute("xlink:type", "simple");
        // The \t argument is stripped of quotes, then of spaces, and written only when something
        // remains.
        String target = MessageFormatter.trim(com.drarorel.tika.asp.words.internal.MessageFormatter.trim(FieldUtils.extractFieldArgument(this.fieldInstruction, "\\t"), '\"'), ' ');
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(target)) xmlWriter2.writeQuotedAttribute("office:target-frame-name", target);

        xmlWriter2.writeOpenTag("xlink:href", docLocation);
    }

    /**
     * Example: "SEQ Figure" gives name Figure and formula ooow:Figure+1; the element stays open
     * for the separator's result text.
     */
    private void writeSequence() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        String sequenceName = FieldUtils.extractFieldArgument(this.fieldInstruction, "SEQ");

        this.spanWriter.openSpan();

        xmlWriter2.writeStartTag("text:sequence");
        if (sequenceName != null) {
            xmlWriter2.writeQuotedAttribute("text:name", sequenceName);
            xmlWriter2.writeQuotedAttribute("text:formula", MessageFormatter.format("ooow:{0}+1", sequenceName));
        }

        // Last attribute; writeFieldEnd writes the matching end tag.
        xmlWriter2.writeOpenTag("style:num-format", FieldUtils.getNumberingFormat(this.fieldInstruction));
    }

    private void writePageNumber() {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        this.spanWriter.openSpan();

        xmlWriter2.writeStartTag("text:page-number");
        xmlWriter2.writeQuotedAttribute("style:num-format", FieldUtils.getNumberingFormat(this.fieldInstruction));
        xmlWriter2.writeOpenTag("text:select-page", "current");
        xmlWriter2.writeEndTag("text:page-number");

        this.spanWriter.closeSpan();
    }

    /**
     * Shared by word, page, paragraph and character counts; each gets the numbering format read
     * from the instruction.
     */
    private void writeCountField(String tagName) {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        this.spanWriter.openSpan();
        xmlWriter2.writeStartTag(tagName);
        xmlWriter2.writeOpenTag("style:num-format", FieldUtils.getNumberingFormat(this.fieldInstruction));
        xmlWriter2.writeEndTag(tagName);
        this.spanWriter.closeSpan();
    }

    /**
     * Used for DOCPROPERTY names that are not in DOC_STAT_KEYS.
     */
    private void writeUserDefinedField(String name) {
        OdfXmlWriter xmlWriter2 = this.context.getXmlWriter();

        this.spanWriter.openSpan();

        xmlWriter2.writeStartTag("text:user-defined");
        xmlWriter2.writeOpenTag("text:name", name);
        xmlWriter2.writeEndTag("text:user-defined");

        this.spanWriter.closeSpan();
    }

    /**
     * Returns null when a FieldEnd is reached first or the siblings run out.
     */
    private static FormField findFormField(FieldChar fieldStart) {
        Node currentNode = fieldStart.getNextSibling();
        while (currentNode != null && currentNode.getNodeType() != NodeType.FORM_FIELD) {
            if (currentNode.getNodeType() == NodeType.FIELD_END) return null;

            currentNode = currentNode.getNextSibling();
        }

        return (FormField) currentNode;
    }

    /**
     * Quotes are trimmed before spaces, so surrounding spaces outside the quotes are also removed.
     */
    private String getRefName() {
        String refName = MessageFormatter.trim(FieldUtils.extractFieldArgument(this.fieldInstruction, "REF"), '\"');
        return MessageFormatter.trim(refName, ' ');
    }

    /**
     * The warning is added on every call; the text after the keyword is written only when
     * isFieldAdvanceText passes.
     */
    private void writeFieldAdvance() {
        this.context.addWarning(1, "Export of FieldType.FieldAdvance is not supported by ODT format.");

        if (!isFieldAdvanceText()) return;

        this.spanWriter.openSpan();
        this.context.getXmlWriter().writeText(getFieldAdvanceText());
        this.spanWriter.closeSpan();
    }

    private boolean isFieldAdvanceText() {
        String advanceText = getFieldAdvanceText();

        // Text containing a backslash is a switch, not content, so it is not written.
        return StringUtil2.isNotEmpty(advanceText) && advanceText.indexOf('\\') == -1;
    }

    private String getFieldAdvanceText() {
        // 7 is the length of "advance", so the substring starts right after the keyword. Example:
        // "ADVANCE  up" gives "up" after trimming.
        String advanceText = this.fieldInstruction.substring(this.fieldInstruction.toLowerCase().indexOf("advance") + 7);
        return MessageFormatter.trim(advanceText, ' ');
    }

    /**
     * Decides which starts and ends move the context's page counter; type 88 and special field
     * characters never do.
     */
    private static boolean isPlainField(FieldChar fieldStart) {
        return fieldStart.getFieldType() != 88 && !FieldUtils.isSpecialFieldChar(fieldStart);
    }

    private static boolean isDateFieldType(int fieldType) {
        return fieldType == 22 || (fieldType == 21) || (fieldType == 23)
               || (fieldType == 31) || fieldType == 32;
    }

    /**
     * Special field characters are kept even without a matching end in the paragraph.
     */
    private boolean shouldSkipField(FieldChar fieldStart) {
        return this.context.getMode() == 6
               || !(this.hasEndInParagraph || FieldUtils.isSpecialFieldChar(fieldStart))
               || fieldStart.getParentNode() instanceof SmartTag
               || fieldStart.getFieldType() == 71 && findFormField(fieldStart) == null;
    }

    // Field types whose result is not wrapped in a span of its own.
    private boolean isSimpleFieldType(int fieldType) {
        // Type 88 is simple only inside a frame, 83 only under the strict schema option, and 84
        // only when it has no plain text to write.
        return fieldType == 88 && context.isInFrame()
               || fieldType == 83 && context.getSaveOptions().isStrictSchema11()
               || fieldType == 91
               || fieldType == 1 ||
               fieldType == 0 || fieldType == 39 || fieldType == 94 || fieldType == 47 || (fieldType == 50)
               || fieldType == 68 || fieldType == 8 || fieldType == 14 || fieldType == 56 || (fieldType == 90)
               || fieldType == 51 || fieldType == 44 || fieldType == 75 || (fieldType == 41)
               || fieldType == 42 || fieldType == 72 || fieldType == 28 || fieldType == 48
               || fieldType == 35 || fieldType == 2 || fieldType == 11 || fieldType == 43
               || fieldType == 10
               || fieldType == 57 || fieldType == 73 || fieldType == 74
               || fieldType == 13 || fieldType == 62 || fieldType == 61
               || fieldType == 63 || fieldType == 6301
               || fieldType == 6302 || fieldType == 92 || fieldType == 80
               || fieldType == 64 || fieldType == 69
               || fieldType == 54 || fieldType == 53 || fieldType == 52 || fieldType == 79
               || fieldType == 89 || fieldType == 38 || fieldType == 34 || fieldType == 93
               || fieldType == 77 || fieldType == 7 || fieldType == 45 || fieldType == 3
               || fieldType == 37 || fieldType == 65 || fieldType == 66 || fieldType == 4
               || ((fieldType == 84) && !isFieldAdvanceText()) || fieldType == 9;
    }

    /**
     * Types for which writeFieldEnd closes no span: the simple ones plus those whose writers close
     * their own span or write none.
     */
    private boolean isHandledFieldType(int fieldType) {
        return isSimpleFieldType(fieldType) || fieldType == 84 || fieldType == 59
                || fieldType == 27
                || fieldType == 24
                || fieldType == 25
                || fieldType == 18
                || fieldType == 16
                || fieldType == 19
                || fieldType == 30
                || fieldType == 70
                || fieldType == 83
                || fieldType == 71
                || fieldType == 6
                || fieldType == 29
                || fieldType == 61
                || fieldType == 60
                || fieldType == 15
                || fieldType == 17
                || fieldType == 20
                || fieldType == 23
                || fieldType == 31
                || fieldType == 32
                || fieldType == 22
                || fieldType == 21
                || fieldType == 85
                || fieldType == 33
                || fieldType == 26;
    }

    /**
     * Always false when the current start had no matching end in the paragraph; type 37 counts
     * only outside a frame.
     */
    private boolean shouldWrapFieldType(int fieldType) {
        return (this.hasEndInParagraph)
               && ((fieldType == 27)
                   || (fieldType == 24)
                   || (fieldType == 25)
                   || (fieldType == 16)
                   || (fieldType == 18)
                   || (fieldType == 19)
                   || (fieldType == 30)
                   || (fieldType == 44)
                   || (fieldType == 41)
                   || (fieldType == 77)
                   || (fieldType == 29)
                   || (fieldType == 60)
                   || (fieldType == 61)
                   || (fieldType == 15)
                   || (fieldType == 17)
                   || (fieldType == 23)
                   || (fieldType == 31)
                   || (fieldType == 32)
                   || (fieldType == 22)
                   || (fieldType == 20)
                   || (fieldType == 21)
                   || (fieldType == 7)
                   || (fieldType == 45)
                   || (fieldType == 70)
                   || (fieldType == 83)
                   || (fieldType == 71)
                   || (fieldType == 6)
                   || (fieldType == 3)
                   || (fieldType == 37 && !this.context.isInFrame())
                   || (fieldType == 85)
                   || (fieldType == 26)
                   || (fieldType == 33)
                   || (fieldType == 59)
                   || (fieldType == 12));
    }

    /**
     * Index 0 and 1 are the only matches handleDocProperty acts on; any other name falls to its
     * default branch.
     */
    private static final KeywordTable DOC_STAT_KEYS = new KeywordTable("paragraphs", "characterswithspaces");
}
