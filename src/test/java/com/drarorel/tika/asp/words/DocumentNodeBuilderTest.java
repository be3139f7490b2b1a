/*
 * Drives DocumentNodeBuilder with a sequence of events and checks that closing the annotation
 * produces a comment node holding the text written inside it.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import com.drarorel.tika.asp.words.internal.DateValue;
import org.junit.jupiter.api.Test;

/** Nodes built from the events of the Word 97 text reader. */
class DocumentNodeBuilderTest {
    @Test
    void endsACommentWhoseLastParagraphIsStillOpen() throws Exception {
        Document doc = new Document();
        DocumentNodeBuilder builder = new DocumentNodeBuilder(doc, 193, 0, new LoadOptions());
        // The sequence is: open with writeFormField, end the run, write "note", then close with
        // endFormField while that paragraph has not yet been ended.
        builder.writeFormField(1, -1, "A", "Ann", DateValue.MIN_VALUE, new RunAttrCollection());
        builder.endRun();
        builder.writeText("note", new RunAttrCollection());

        // The close runs on a separate thread and fails the test after five seconds, so a close
        // that never returns is reported as a failure instead of hanging the build.
        assertTimeoutPreemptively(Duration.ofSeconds(5), builder::endFormField);
        // The search is deep, and String.trim removes leading and trailing characters up to the
        // space character before the comparison.
        assertEquals("note", doc.getChildNodes(NodeType.COMMENT, true).get(0).getText().trim());
    }
}
