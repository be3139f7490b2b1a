/*
 * Pushes a 200 by 100 svg viewport onto the context and gives a child rect a style of 50% width
 * and 50% height. It then reads each length back through getLengthAsDouble.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Lengths of SVG nodes read from their style. */
class SvgAttributeParserTest {
    @Test
    void percentWidthAndHeightResolveAgainstTheViewportWidthAndHeight() {
        SvgContext context = new SvgContext(null, null, null, null);
        SvgNode viewport = new SvgNode("svg", null, new HashMap<String, String>(), null);
        viewport.setDx(200);
        viewport.setDy(100);
        context.pushElement(viewport);
        PropertyMapBuilder style = new PropertyMapBuilder();
        style.add(new StyleProperty("width", new PercentValue(50)));
        style.add(new StyleProperty("height", new PercentValue(50)));
        SvgNode rect = new SvgNode("rect", null, new HashMap<String, String>(), viewport);
        rect.setStyle(style.build());

        // 50% of the viewport's dx of 200 gives 100, and 50% of its dy of 100 gives 50, so each
        // percentage resolves against its own axis.
        assertEquals(100.0, SvgAttributeParser.getLengthAsDouble(context, rect, "width", 0), 1e-9);
        assertEquals(50.0, SvgAttributeParser.getLengthAsDouble(context, rect, "height", 0), 1e-9);
    }
}
