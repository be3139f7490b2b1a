/*
 * Reads a heading line and two numbered lines of plain text into paragraphs and checks that the
 * numbered paragraphs keep only the text after their labels.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import org.junit.jupiter.api.Test;

/** Plain text lines read into paragraphs. */
class TxtParagraphReaderTest {
    @Test
    void aNumberedLineKeepsItsTextAfterTheLabel() throws Exception {
        // A heading line and two numbered items.
        InputSource text = InputSource.fromStream(
            new ByteArrayInputStream("Shopping\n1. Apples\n2. Pears\n".getBytes(StandardCharsets.US_ASCII)));
        // The bytes are plain ASCII, which decode the same through the UTF-8 reader.
        TxtParagraph[] paragraphs = new TxtParagraphReader(
            new InputSourceReader(text, Encodings.getUtf8()), new TxtLoadOptions()).parse();

        // Index 0 is the heading; the items at 1 and 2 must have lost their 1. and 2. labels and
        // the space after them.
        assertEquals("Apples", paragraphs[1].getText());
        assertEquals("Pears", paragraphs[2].getText());
    }
}
