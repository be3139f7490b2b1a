/*
 * Makes three DrawingML shapes with text boxes, links the first box to the second, then breaks the
 * forward link of the third, which links to nothing, and checks that the first still links to the
 * second.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The links between the text boxes of DrawingML shapes. */
class TextBoxTest {
    @Test
    void breakingTheLinkOfAnUnlinkedBoxLeavesOtherChainsAlone() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        Shape[] boxes = new Shape[3];
        for (int i = 0; i < 3; i++) {
            boxes[i] = new Shape(doc, ShapeMarkupLanguage.DML);
            boxes[i].setShapeData(new DmlShape(8));
            boxes[i].appendChild(new Paragraph(doc));
            builder.insertNode(boxes[i]);
        }
        boxes[0].getTextBox().setNext(boxes[1].getTextBox());

        boxes[2].getTextBox().breakForwardLink();
        // getNext gives the second shape's text box, whose parent is that shape itself.
        assertSame(boxes[1], boxes[0].getTextBox().getNext().getParent());
    }
}
