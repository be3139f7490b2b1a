package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

/** The comments parts written to a .docx. */
class CommentsWriterTest {
    @Test
    void writesTheResolvedFlagOfACommentAsOnOffAndReadsItBack() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.write("text");
        Comment comment = new Comment(doc, "A", "A", new java.util.Date());
        comment.appendChild(new Paragraph(doc));
        comment.getFirstParagraph().appendChild(new Run(doc, "remark"));
        builder.getCurrentParagraph().appendChild(comment);
        comment.setResolved(true);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOCX);
        String part = DocxContentReaderTest.savedPart(out.toByteArray(), "word/commentsExtensible.xml");
        part = part.substring(part.indexOf("<w16cex:commentExtensible "));
        assertTrue(part.contains("w16cex:intelligentPlaceholder=\"1\""), part);

        Document back = new Document(new ByteArrayInputStream(out.toByteArray()));
        assertTrue(((Comment) back.getChild(NodeType.COMMENT, 0, true)).isResolved());
    }
}
