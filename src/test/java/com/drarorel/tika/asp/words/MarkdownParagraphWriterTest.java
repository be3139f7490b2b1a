/*
 * Writes a one-cell table whose paragraph has the Heading 1 style and is split by a line break,
 * then saves it as Markdown. The output must hold the heading as HTML h1 markup with bold text and
 * a br between the two lines, closed once after b.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** Markdown output of paragraphs. */
class MarkdownParagraphWriterTest {
    @Test
    void closesAHeadingInATableCellOnceAfterItsLastLine() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.startTable();
        builder.insertCell();
        builder.getParagraphFormat().setStyleIdentifier(1); // Heading 1
        builder.write("a");
        builder.insertBreak(BreakType.LINE_BREAK);
        builder.write("b");
        builder.endRow();
        builder.endTable();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.MARKDOWN);

        String text = out.toString("UTF-8");
        assertTrue(text.contains("<h1>**a<br>b**</h1>"), text);
    }
}
