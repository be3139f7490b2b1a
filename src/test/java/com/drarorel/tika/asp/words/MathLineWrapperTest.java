/*
 * Builds an equation from text runs that already carry their sizes, wraps it at a width of 100,
 * and checks the first line of the second row. Each box gets a fixed 10-high rectangle, so only
 * the given widths decide where rows break.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.RectF;
import org.junit.jupiter.api.Test;

/** Wrapping an equation that is too wide into rows. */
class MathLineWrapperTest {
    /**
     * Every box starts at the origin and is 10 high, so the width is the only size that differs
     * between boxes.
     */
    private static MathTextRun box(MathContext context, String text, float width, boolean fitted) {
        MathTextRun run = new MathTextRun(context, text, new RunAttrCollection());
        // The layout flag is cleared before the box is set, so the run keeps the width given here.
        run.needsLayout = false;
        run.box = new RectF(0, 0, width, 10);
        run.setFitted(fitted);
        return run;
    }

    @Test
    void rowAfterDeferredRelationStartsWithItsFirstBox() throws Exception {
        MathContext context = new MathContext(new Document(), false);
        MathNode equation = new MathNode(context, new EmptyOfficeMath());
        // First row: "a b =", the "=" is held back at the end of the row without overflow.
        equation.addChild(box(context, "a", 70, false));
        equation.addChild(box(context, "b", 35, false));
        equation.addChild(box(context, "=", 5, true));
        // An empty text element separates the two rows of the equation.
        equation.addChild(new MathTextElement(context));
        // Second row: "c d", too wide for one line.
        equation.addChild(box(context, "c", 70, false));
        equation.addChild(box(context, "d", 35, false));

        // The c and d boxes together are 70 + 35 = 105, wider than 100, so the second row must
        // itself be split; c alone fits in 70.
        MathLineWrapper.wrap(equation, 100f);

        // equation > rows matrix > second row > its wrapped matrix > first line
        MathNode secondRow = equation.getChildren().get(0).getChildren().get(1).getChildren().get(0);
        MathNode firstLine = secondRow.getChildren().get(0).getChildren().get(0).getChildren().get(0);
        // A single child shows the first line starts with c and not with the relation held back
        // from the first row.
        assertEquals(1, firstLine.getChildren().size());
        assertEquals("c", ((MathTextRun) firstLine.getChildren().get(0)).getText());
    }
}
