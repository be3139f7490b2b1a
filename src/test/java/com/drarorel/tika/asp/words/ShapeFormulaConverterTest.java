/*
 * Loads an OpenDocument text holding one custom shape, built from a path string and equation or
 * handle elements, and checks what the converter makes of them. The path points are read from
 * shape attribute 325 and the handles from 341, as the casts show. Both tests compare a value
 * reached through an equation with one the path gives directly.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

/** Equations of an OpenDocument custom shape, read into its path and handles. */
class ShapeFormulaConverterTest {
    /**
     * Namespace declarations shared by the content document and the empty styles document.
     */
    private static final String NS = "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
            + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
            + " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
            + " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" office:version=\"1.2\"";

    @Test
    void anEquationReadThroughALaterOneKeepsItsFullValue() throws Exception {
        // f1 is 3.5; read first through f0, it must not become its rounded 4 before f2 reads it.
        Shape shape = customShape("M ?f2 0 L 350 0 N",
                "<draw:equation draw:name=\"f0\" draw:formula=\"?f1 *1\"/>"
                + "<draw:equation draw:name=\"f1\" draw:formula=\"7/2\"/>"
                + "<draw:equation draw:name=\"f2\" draw:formula=\"?f1 *100\"/>");

        // f2 is f1 times 100: with f1 kept at 3.5 it is 350, equal to the literal x of the second
        // point; a rounded 4 would give 400.
        ShapePoint[] points = (ShapePoint[]) shape.getShapeAttrs().get(325);
        assertEquals(points[1].getX().getValue(), points[0].getX().getValue());
    }

    @Test
    void aHandlePositionTakesTheEquationValue() throws Exception {
        // The handle position and the first path point both refer to f0, which is 350.
        Shape shape = customShape("M ?f0 0 N",
                "<draw:equation draw:name=\"f0\" draw:formula=\"350\"/>"
                + "<draw:handle draw:handle-position=\"?f0 0\"/>");

        ShapePoint[] points = (ShapePoint[]) shape.getShapeAttrs().get(325);
        ShapeHandle handle = ((ShapeHandle[]) shape.getShapeAttrs().get(341))[0];
        // The handle's x keeps the equation value in its extra field, which must equal the x the
        // path worked out from f0.
        assertEquals(points[0].getX().getValue(), handle.valueX.getExtra());
    }

    /**
     * Wraps the path and children in the enhanced geometry of a 2cm by 2cm as-char custom shape
     * with a 21600-unit view box, packs the content with an empty styles document through
     * MasterPageConverterTest.odt, and returns the first shape found after loading.
     */
    private static Shape customShape(String path, String children) throws Exception {
        String content = "<office:document-content " + NS + "><office:body><office:text>"
                + "<draw:custom-shape text:anchor-type=\"as-char\" svg:width=\"2cm\" svg:height=\"2cm\">"
                + "<draw:enhanced-geometry svg:viewBox=\"0 0 21600 21600\" draw:enhanced-path=\"" + path + "\">"
                + children + "</draw:enhanced-geometry></draw:custom-shape>"
                + "</office:text></office:body></office:document-content>";
        LoadOptions options = new LoadOptions();
        // The format is given in the load options instead of being detected from the stream.
        options.setLoadFormat(LoadFormat.ODT);
        Document doc = new Document(new ByteArrayInputStream(MasterPageConverterTest.odt(content, "<office:document-styles " + NS + "/>")), options);
        return (Shape) doc.getChild(NodeType.SHAPE, 0, true);
    }
}
