/*
 * Writes a run with combined two-lines-in-one layout and a bracket setting, saves it in the .doc
 * format and loads the bytes back. The test checks that the bracket value survives the round trip.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

/** Run properties read back from a saved .doc. */
class CharacterSprmHandlerTest {
    @Test
    void readsTheSquareBracketsOfTwoLinesInOne() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).write("ab");
        EastAsianLayout layout = new EastAsianLayout();
        layout.setCombined(true);
        layout.setCombineBrackets(2); // combineBrackets="square"
        ((Run) doc.getChild(NodeType.RUN, 0, true)).getRunProperties().setFlagState(layout);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOC);

        // Reading from the saved bytes tests the writer and the reader together, so a loss in
        // either one fails the assertion.
        Document back = new Document(new ByteArrayInputStream(out.toByteArray()));
        EastAsianLayout read = ((Run) back.getChild(NodeType.RUN, 0, true)).getRunProperties().getFlagState();
        assertEquals(2, read.getCombineBrackets());
    }
}
