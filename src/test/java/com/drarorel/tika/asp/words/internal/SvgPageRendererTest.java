package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The SVG markup written for the shapes of a page. */
class SvgPageRendererTest {
    @Test
    void writesTheGradientOfAPenBeforeThePathThatUsesIt() throws Exception {
        PageCanvas page = new PageCanvas(100, 200);
        ShapeNode shape = new ShapeNode(Path.createFromRectangle(new RectF(10, 10, 50, 20)));
        shape.setStroke(new StrokeStyle(new RectangleShape2(new RectF(10, 10, 50, 20),
                Color2.fromArgb(255, 255, 0, 0), Color2.fromArgb(255, 0, 255, 0)), 2f));
        page.append(shape);

        SvgPageRenderer renderer = new SvgPageRenderer(new ByteBuffer2(), null, null);
        renderer.beginDocument();
        renderer.beginPage(page);
        renderer.drawShape(shape);
        renderer.endPage(page);
        String markup = renderer.getMarkup();

        int gradient = markup.indexOf("<linearGradient");
        int path = markup.indexOf("<path");
        assertTrue(gradient >= 0 && gradient < path, markup);
        assertTrue(markup.substring(path).matches("(?s)<path [^<>]*stroke=\"url\\(#gradient1\\)\"[^<>]*/>.*"), markup);
    }
}
