/*
 * Serialises runs and special characters as WordprocessingML run elements. writeInline chooses one
 * of three paths. Field-marked runs go to the field writer, and runs that start with a CJK
 * character and carry a font property are written one character per run. All other text is split
 * by fieldPattern into text, reference, separator, tab, break and hyphen pieces inside a run.
 * writeRun and writeRunProps open the run and record its revision state, which writeInstrText
 * reads to pick an element name and endRun clears.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

final class InlineWriter extends InlineWriterBase {
    InlineWriter(WordMlExporter fieldContext) {
        this.fieldContext = fieldContext;
        xmlWriter = (RevisionAwareWriter) fieldContext.getWriter();
    }

    final void writeRunNode(Run run) throws Exception {
        writeInline(run);
    }

    final void writeSpecialChar(SpecialChar sc) throws Exception {
        writeInline(sc);
    }

    @Override
    final void writeInline(Inline inline) throws Exception {
        String text = inline.getText();
        // Property key 885 sends the whole inline to writeFieldRun before the empty-text check, so
        // a field run with no text is still written.
        if (inline.getRunProperties().containsKey(885)) {
            writeFieldRun(fieldContext, inline);
            return;
        }
        if (!StringUtil2.isNotEmpty(text)) {
            return;
        }

        // Text whose first character is '\001' is dropped as a whole, not just that one character.
        if (text.charAt(0) == '\001') {
            return;
        }

        boolean cjk = StringUtil2.isCjk(text.charAt(0));
        boolean hasFont = inline.getRunProperties().containsKey(230);
        // Each character gets its own run holding the font name and the character code in hex; for
        // example, two CJK characters produce two separate runs.
        if (cjk && hasFont) {
            for (int i = 0; i < text.length(); i++) {
                writeRun(inline);
                xmlWriter.writeElementWithAttrs("", "w:font", inline.getRunProperties().getNameOther(), "w:char", IntParser.formatHex(text.charAt(i)));

                endRun(inline.getRunProperties());
            }
            return;
        }

        writeRun(inline);

        Iterator iterator;
        Matcher2 matcher = fieldPattern.matchAll(text);

        // Groups are tested in a fixed order and the first non-empty one decides the output for
        // that match; group 9 is checked before group 8.
        for (iterator = matcher.iterator(); iterator.hasNext(); ) {
            RegexMatcher e = (RegexMatcher) iterator.next();
            String value;
            if (StringUtil2.isNotEmpty(value = e.getGroups().getGroup(10).getValue())) {
                writeInstrText(value);
                continue;
            }
            String value1;
            if (StringUtil2.isNotEmpty(value1 = e.getGroups().getGroup(1).getValue())) {
                writeFootnoteRef();
                continue;
            }
            String value2;
            if (StringUtil2.isNotEmpty(value2 = e.getGroups().getGroup(2).getValue())) {
                xmlWriter.writeEmptyElement("w:separator");
                continue;
            }
            String value3;
            if (StringUtil2.isNotEmpty(value3 = e.getGroups().getGroup(3).getValue())) {
                xmlWriter.writeEmptyElement("w:continuationSeparator");
                continue;
            }
            String value4;
            if (StringUtil2.isNotEmpty(value4 = e.getGroups().getGroup(4).getValue())) {
                xmlWriter.writeEmptyElement("w:annotationRef");
                continue;
            }
            String value5;
            if (StringUtil2.isNotEmpty(value5 = e.getGroups().getGroup(5).getValue())) {
                writeTab();
                continue;
            }
            String value6;
            if (StringUtil2.isNotEmpty(value6 = e.getGroups().getGroup(6).getValue())) {
                xmlWriter.writeEmptyElement("");
                continue;
            }
            String value7;
            if (StringUtil2.isNotEmpty(value7 = e.getGroups().getGroup(7).getValue())) {
                writeBreak(value7.charAt(0), inline.getRunProperties().getOwnValueForBreak());
                continue;
            }
            String value8;
            if (StringUtil2.isNotEmpty(value8 = e.getGroups().getGroup(9).getValue())) {
                // Unless the text itself begins with the hyphen, the current run is closed and a
                // fresh one opened, so the hyphen starts a new run; the startsWith test looks at
                // the whole text, not at the match position.
                if (!text.startsWith(ControlChar.OPTIONAL_HYPHEN)) {
                    endRun(inline.getRunProperties());
                    writeRun(inline);
                }
                xmlWriter.writeEmptyElement("w:softHyphen");
                continue;
            }
            String value9;
            if (StringUtil2.isNotEmpty(value9 = e.getGroups().getGroup(8).getValue())) {
                if (!text.startsWith(ControlChar.NON_BREAKING_HYPHEN)) {
                    endRun(inline.getRunProperties());
                    writeRun(inline);
                }
                xmlWriter.writeEmptyElement("w:noBreakHyphen");
            }
        }

        endRun(inline.getRunProperties());
    }

    @Override
    final void writeRun(Inline inline) throws Exception {
        RunAttrCollection yr = inline.getRunProperties();
        // Inside a table cell with compact tables on, the expanded run properties at level 1
        // replace the inline's own properties.
        if (fieldContext.isCompactTables() && inline.getParentParagraph() != null && inline.getParentParagraph().isInCell()) {
            Inline inline1 = inline;
            yr = NodeUtils.getExpandedRunPr(inline, 1);
        }
        writeRunProps(yr, inline, false);
    }

    final boolean writeRunProps(RunAttrCollection yr, IFormattingSource zhf, boolean z) throws Exception {
        // Insert and move-to revisions set one flag, and delete and move-from revisions set the
        // other; both stay set until endRun clears them.
        inDeletedText = yr.hasInsertRevision() || yr.hasMoveToRevision();
        inInstructionText = yr.hasDeleteRevision() || yr.hasMoveFromRevision();

        xmlWriter.writeStartElement(xmlWriter.isNested() ? "" : "");
        return InlineRunFilter.getInstance().writeFiltered(yr, zhf, false, fieldContext);
    }

    @Override
    final void endRun(RunAttrCollection yr) {
        xmlWriter.closeElementNamed(xmlWriter.isNested() ? "" : "");

        if (inDeletedText) {
            inDeletedText = false;
        }

        if (inInstructionText) {
            inInstructionText = false;
        }
    }

    private void writeFootnoteRef() {
        // A fieldKind of 0 writes a footnote reference; any other value set through setFieldKind
        // writes an endnote reference.
        String s = fieldKind == 0 ? "w:footnoteRef" : "w:endnoteRef";
        xmlWriter.writeEmptyElement(s);
    }

    private void writeInstrText(String s) {
        if (!StringUtil2.isNotEmpty(s)) {
            return;
        }

        // Inside a field, the text goes to w:instrText, or to w:delInstrText when the
        // delete/move-from flag is set; outside a field, that same flag selects w:delText.
        String s1 = fieldContext.isInField() ? inInstructionText ? "w:delInstrText" : "w:instrText" : inInstructionText ? "w:delText" : xmlWriter.isNested() ? "" : "";

        xmlWriter.writeElementString(s1, s);
    }

    private void writeTab() {
        xmlWriter.writeEmptyElement("w:tab");
    }

    private void writeBreak(char c, int i) {
        String s = null;
        // For character 0x000B, a non-zero clear value adds a w:clear attribute, while zero writes
        // a bare element and returns; any other character is written with its break type and no
        // clear attribute.
        if (c == 0x000B && i != 0)
            s = BooleanParser.formatBreakClear(i);

        if (c == 0x000B && i == 0) {
            xmlWriter.writeEmptyElement("");
            return;
        }

        xmlWriter.writeElementWithAttrs("", "w:type", BooleanParser.formatBreakType(c, false), "w:clear", s);
    }

    final void setFieldKind(int fieldKind) {
        this.fieldKind = fieldKind;
    }

    private int fieldKind = 0;
    private WordMlExporter fieldContext;
    private RevisionAwareWriter xmlWriter;
    private boolean inDeletedText;
    private boolean inInstructionText;
    private static RegexPattern fieldPattern;

    static {
        fieldPattern = new RegexPattern("", 0);
    }
}
