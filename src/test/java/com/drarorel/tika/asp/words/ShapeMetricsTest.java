/*
 * Uses Apache POI to write a DOCX with one inline 20 by 10 pixel PNG laid out at 100 by 50 points,
 * then loads it. The test wraps the shape in a ShapeEntity inside a line box owned by the layout's
 * main story. The wrapper must report the laid-out size.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

/** The size of a shape as a line of text sees it. */
class ShapeMetricsTest {
    @Test
    void anInlinePictureInALineKeepsItsLaidOutSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image's pixel size differs from its laid-out size, so the assertions can tell which
        // size the wrapper reports.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        XWPFDocument template = new XWPFDocument();
        template.createParagraph().createRun().addPicture(new ByteArrayInputStream(png.toByteArray()),
                XWPFDocument.PICTURE_TYPE_PNG, "p.png", Units.toEMU(100), Units.toEMU(50));
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        template.write(docx);

        Document doc = new Document(new ByteArrayInputStream(docx.toByteArray()));
        ShapeEntity span = new ShapeEntity(doc.getChild(NodeType.SHAPE, 0, true));
        LineBoxNode line = new LineBoxNode();
        line.setOwner(new DocumentLayout(doc).getMainStory());
        span.setOwner(line);

        assertEquals(100, span.getNodeWrapper().getWidth(), 0.01);
        assertEquals(50, span.getNodeWrapper().getHeight(), 0.01);
    }
}
