/*
 * Checks that JustifyRange.canJustify accepts a line of text inside a table cell whose format has
 * fit-text turned on.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Fitting the text of a cell to its width. */
class JustifyRangeTest {
    @Test
    void fitTextCellWithTextCanBeJustified() throws Exception {
        // The links are set by hand so that canJustify can reach the fit-text format from the
        // line. The path runs from the line to its container, then to the container's owner cell,
        // then to the cell's frame properties.
        LayoutCellFormat format = new LayoutCellFormat(null);
        format.setFitText(true);
        TableCellBox cell = new TableCellBox();
        cell.setFrameProps(format);
        ResizableEntity cellPart = new ResizableEntity();
        cellPart.setOwner(cell);
        LineNode line = new LineNode();
        line.setContainer(cellPart);
        TextEntity text = new TextEntity("abc");
        text.setContainer(line);
        line.setFirstChild(text);
        assertTrue(JustifyRange.canJustify(line));
    }
}
