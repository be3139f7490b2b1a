/*
 * Checks LayoutAdjuster.measureTrailing over a chain of spans that holds text, spaces and a tab.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Measuring the spaces of a line's spans. */
class LayoutAdjusterTest {
    /**
     * Overriding getWidth fixes each space run's width, so the result does not depend on font
     * measurement.
     */
    private static SpacesEntity spaces(int width) {
        return new SpacesEntity(1) {
            @Override
            int getWidth() {
                return width;
            }
        };
    }

    @Test
    void trailingWidthCountsOnlySpacesAfterTab() throws Exception {
        Document doc = new Document();
        DocumentLayout layout = new DocumentLayout(doc);
        // The story, line box and run format are the minimum owner and context objects that the
        // spans need before they can be measured.
        layout.getMainStory().setFrameProps(new DocumentLayoutProperties(null));
        LineBoxNode box = new LineBoxNode();
        box.setOwner(layout.getMainStory());
        box.setFrameProps(new LayoutParagraphFormat(null));
        LayoutRunFormat format = new LayoutRunFormat(null, doc.getCustomProperties());
        LineNode line = new LineNode();
        // "a", spaces 100 wide, a tab, "b", spaces 20 wide, "c"
        SpanEntity[] spans = {new TextEntity("a"), spaces(100), new TabEntity(), new TextEntity("b"), spaces(20),
            new TextEntity("c")};
        // Every span shares the same box, run format and line. From the second span on, each one
        // is linked as the next of the span before it, so spans[0] to spans[5] form a single chain
        // in order.
        for (int i = 0; i < spans.length; i++) {
            spans[i].setOwner(box);
            spans[i].setContext(format);
            spans[i].setContainer(line);
            if (i > 0)
                spans[i - 1].setNext(spans[i]);
        }
        // Half of each space width trails: only the 20 after the tab count.
        assertEquals(10, LayoutAdjuster.measureTrailing(spans[0], spans[5]));
    }
}
