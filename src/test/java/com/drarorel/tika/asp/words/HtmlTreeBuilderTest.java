package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Building the element tree of inserted HTML. */
class HtmlTreeBuilderTest {
    @Test
    void aDoctypeAfterALeadingNewlineStillEndsTheParagraphBeforeATable() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertHtml(
                "\n<!DOCTYPE html><p style='color:red'>a<table><tr><td>x</td></tr></table>b</p>");

        Run before = (Run) doc.getChildNodes(NodeType.RUN, true).get(0);
        Run cell = (Run) doc.getChildNodes(NodeType.RUN, true).get(1);
        assertEquals("x", cell.getText());
        assertEquals(Color.RED, before.getFont().getColor());
        assertNotEquals(Color.RED, cell.getFont().getColor());
    }
}
