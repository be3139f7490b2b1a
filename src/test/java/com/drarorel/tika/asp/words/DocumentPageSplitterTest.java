package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The parts a document is split into for HTML. */
class DocumentPageSplitterTest {
    @Test
    void aHeadingAfterAParagraphEndingInAPageBreakLeavesNoEmptyPart() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.write("a");
        builder.insertBreak(BreakType.PAGE_BREAK);
        builder.writeln();
        builder.getParagraphFormat().setStyleIdentifier(1); // Heading 1
        builder.write("H");
        HtmlSaveOptions options = new HtmlSaveOptions();
        options.setDocumentSplitCriteria(DocumentSplitCriteria.PAGE_BREAK | DocumentSplitCriteria.HEADING_PARAGRAPH);

        DocumentPageSplitter splitter = new DocumentPageSplitter(doc, "out.html", options, null, false);

        splitter.nextSplit();
        assertEquals("H", splitter.nextSplit().startNode.getText().trim());
        assertNull(splitter.nextSplit());
    }
}
