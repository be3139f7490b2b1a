/*
 * Walks a canvas tree and replaces each table shape with the shapes its borders expand into. On
 * entering a canvas, it saves the current canvas and replacement array on two stacks and allocates
 * one slot per child. Each table visited fills its slot. On leaving, the filled slots are spliced
 * into the canvas and the saved state is restored, so nested canvases keep their own arrays.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.BorderSet;
import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.TableBorders;
import com.drarorel.tika.asp.words.internal.ValueNode;

final class ListExpander extends ImageUtil
{
    /**
     * Each walk uses a new expander, because the stacks and arrays hold state for one walk only.
     */
    static void attach(DrawCanvas canvas) throws Exception
    {
        canvas.accept(new ListExpander());
    }

    // Currently processing DrawCanvas.
    private DrawCanvas current;
    // Stack of DrawCanvas elements.
    private ObjectStack<DrawCanvas> parentStack = new ObjectStack<DrawCanvas>();
    // List of lists of containers representing expanded shapes, or null to indicate it is  not a
    // shape.
    private Object[] childLists;
    // Stack of lists of containers representing expanded shapes in current DrawCanvas.
    private ObjectStack<Object[]> listStack = new ObjectStack<Object[]>();

    @Override
    public final boolean visitBlock(ValueNode block)
    {
        return false;
    }

    @Override
    public final void visitParagraph(DrawCanvas paragraph) throws Exception
    {
        parentStack.push(current);
        current = paragraph;
        listStack.push(childLists);
        // There is one slot per child, indexed by the child's position, and slots stay null for
        // children that are not expanded.
        childLists = new Object[paragraph.getCount()];

        super.visitParagraph(paragraph);
    }

    /** Expands the shape into the list of shapes that replace it. */
    @Override
    public final void visitTable(ShapeNode table) throws Exception
    {
        // A table without a stroke is expanded with an empty border set.
        BorderSet ptBorder = (table.getStroke() == null)
            ? new BorderSet()
            : table.getStroke().getBorders();
        CompositeNode2 expanded = NodeUtils.expandShape(table,
            new TableBorders(ptBorder, false, false, false));

        @SuppressWarnings("unchecked")
        ArrayList<ShapeNode> newShapes = 
            (ArrayList<ShapeNode>)expanded.getShapes();
        // A null result becomes an empty list, so the table is later removed with nothing inserted
        // in its place.
        if (newShapes == null)
            newShapes = new ArrayList<ShapeNode>();

        // The slot is found from the table's position before any splicing, which is the index the
        // offset arithmetic in leaveParagraph assumes.
        childLists[current.indexOf(table)] = newShapes;
        super.visitTable(table);
    }

    /**
     *   Update the paragraph with the new shapes.
     */
    @Override
    public final void leaveParagraph(DrawCanvas block)
        throws Exception
    {
        int offset = 0;
        for (int i = 0; i < childLists.length; i++)
        {
            ArrayList<ShapeNode> shapes =
                (ArrayList<ShapeNode>)childLists[i];
            if (shapes == null)
                continue;
            block.removeAt(i + offset);
            int idx = i + offset;
            for (ShapeNode box : shapes)
                block.insertAt(idx++, box);
            // offset tracks how far the later children have moved: replacing a child with three
            // shapes shifts the rest by 2, and replacing it with none shifts them by -1.
            offset += shapes.size() - 1;
        }

        // The enclosing canvas state is restored only after splicing, because the loop above reads
        // this canvas's childLists.
        current = parentStack.pop();
        childLists = listStack.pop();

        super.leaveParagraph(block);
    }
}
