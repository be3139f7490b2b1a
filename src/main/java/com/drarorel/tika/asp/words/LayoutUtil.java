/*
 * Turns the geometry of linked text boxes into the packed text-area sizes a story uses, and places
 * a table row horizontally inside its text area; both methods are static and keep no state between
 * calls.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;

/**
 * Sizes of the text areas of linked text boxes, for StoryRange.updateFromLongs.
 */
final class LayoutUtil
{
    private LayoutUtil()
    {
    }

    /**
     * One packed width/height (points) per box of a chain of linked text boxes: the box size less
     * its internal margins. A box with vertical text flow lays its lines across its height, so its
     * width and height change places. Text flows on to the next box, so every box keeps its own
     * height.
     */
    static long[] packAll(TextBoxShape[] nodes) throws Exception
    {
        // One entry per node, in the order given, so result[i] always belongs to nodes[i].
        long[] result = new long[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            ShapeBase shape = (ShapeBase) nodes[i];
            boolean vertical = nodes[i].hasVerticalTextFlow_ITextBox();
            double width = vertical ? shape.getHeight() : shape.getWidth();
            double height = vertical ? shape.getWidth() : shape.getHeight();
            double verticalMargins = 0;
            // Only a Shape with a TextBox contributes internal margins; any other node keeps its
            // full height less nothing.
            if (shape instanceof Shape && ((Shape) shape).getTextBox() != null)
            {
                TextBox textBox = ((Shape) shape).getTextBox();
                verticalMargins = vertical
                        ? textBox.getInternalMarginLeft() + textBox.getInternalMarginRight()
                        : textBox.getInternalMarginTop() + textBox.getInternalMarginBottom();
                if (vertical)
                    width -= textBox.getInternalMarginTop() + textBox.getInternalMarginBottom();
            }
            width -= nodes[i].getHorizontalMargins_ITextBox();
            height -= verticalMargins;
            // Negative sizes, from margins larger than the box, are clamped to 0 before packing.
            result[i] = FloatUtil.packFloats((float) Math.max(0.0, width), (float) Math.max(0.0, height));
        }
        return result;
    }

    /**
     * Left offset of a table row box in the text area it stands in, from the row's alignment
     * (TextBoxLayout sets it when the alignment is not the one the text box flow expects): 1 centres
     * the row in the free width, 2 puts it against the right edge, any other value at the left.
     */
    static int computeLeftOffset(BoxLayout box) throws Exception
    {
        // Clamped so a row wider than its container gives offset 0, not a negative one. Example:
        // container 10000, row 8000, free 2000; centred gives 1000, right-aligned gives 2000.
        int free = Math.max(0, box.getContainer().getWidth() - box.getWidth());
        // The owner must be a RowBox, or the cast throws.
        switch (((RowBox) box.getOwner()).getProperties().getAlignment())
        {
            case 1:
                return free / 2;
            case 2:
                return free;
            default:
                return 0;
        }
    }
}
