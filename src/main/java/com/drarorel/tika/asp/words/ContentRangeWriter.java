/*
 * Pushes structured document tags onto the canvas of the wrapped writer as containers, and pops
 * them again later. The writeStart overloads push the tags that enclose a paragraph, cell, row or
 * table. The matching writeEnd overloads pop the same number. Tags that open or close inside a
 * line are tracked separately in pendingCount. processContent and writeField push them, and
 * writeField and flushPending pop them. This relies on the canvas acting as a stack, so every
 * start must be matched by its end in nesting order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.ValueNode;

final class ContentRangeWriter 
{
    private underline writer;
    /**
     * Number of containers pushed through writeNodeCounted and not yet popped through popCounted.
     */
    private int pendingCount;

    final void processContent(FieldRun r)
    {
        // Only a line that heads a container and is not last in its story writes unclosed ranges;
        // finishContent handles the mirror case at a container tail.
        if (((LineNode)r.source).isLastInStory() || !((LineNode)r.source).isContainerHead()) return;
        
        ObjectStack nodes = new ObjectStack();
        ObjectStack pendingNodes = new ObjectStack();

        // Markers of type 3 are paired with the markers that follow them; the unpaired ones are written out.
        for (DocumentNode n = (DocumentNode)((DocumentNode)((LineNode)r.source).getFirstChild()).getNext(); n != null; n = (DocumentNode)n.getNext()) {
            // The scan ends at the first node that both starts a story and belongs to another
            // owner, so it does not run into the next story's content.
            if (n.getOwner() != ((LineNode)r.source).getOwner() && n.isFirstInStory())
                break;

            FormFieldValueEntity rn = NodeUtils.safeCast(n, FormFieldValueEntity.class);
            if (rn == null) continue;

            // Example: a non-3 marker A, then a type-3 marker B, then a non-3 marker C: A finds
            // the stack empty and goes to pending, while C pops B, so only A is written.
            if (rn.getMarkerType() == 3) {
                nodes.push(rn);
            }
            else if (nodes.size() > 0) {
                FormFieldValueEntity opening = (FormFieldValueEntity)nodes.pop();
                opening.getTag();
                rn.getTag();
            }
            else
                pendingNodes.push(rn);
        }

        // pendingNodes is a stack, so unpaired markers are written in reverse of the order they
        // were found, each one adding to pendingCount.
        while (pendingNodes.size() > 0)
            writeNodeCounted(((FormFieldValueEntity)pendingNodes.pop()).getTag());
    }

    final void finishContent(FieldRun r)
    {
        if (((LineNode)r.source).isFirstInStory() || !((LineNode)r.source).isContainerTail())
            return;

        flushPending();
    }

    final void flushPending()
    {
        // Pops every counted container still open and brings pendingCount back to zero; calling it
        // again with nothing open does nothing.
        if (pendingCount > 0)
            popCounted(pendingCount);
    }

    final void writeStart(ParagraphLayoutEntity para)
    {
        // The paragraph's enclosing tags are pushed outermost first; the matching writeEnd pops
        // exactly that many, so anything pushed in between must already be popped.
        writeNodes(collectSdtAncestors(para.getParagraph()));
    }

    final void writeEnd(ParagraphLayoutEntity para)
    {
        skipNodes(collectSdtAncestors(para.getParagraph()));
    }

    final void writeStart(TableCellLayout cell)
    {
        writeNodes(collectSdtAncestors(((ResizableEntity)cell.source).getOwner()));
    }

    final void writeEnd(TableCellLayout cell)
    {
        skipNodes(collectSdtAncestors(((ResizableEntity)cell.source).getOwner()));
    }

    final void writeStart(TableRowLayout group)
    {
        writeNodes(collectSdtAncestors(((BoxLayout)group.source).getOwner()));
    }

    final void writeEnd(TableRowLayout group)
    {
        skipNodes(collectSdtAncestors(((BoxLayout)group.source).getOwner()));
    }

    final void writeStart(RowNode row)
    {
        writeNodes(collectSdtAncestors((Column)((RowBox)((BoxLayout)row.source).getOwner()).getOwner()));
    }

    final void writeEnd(RowNode row)
    {
        skipNodes(collectSdtAncestors((Column)((RowBox)((BoxLayout)row.source).getOwner()).getOwner()));
    }

    final void writeField(SimpleNode field)
    {
        // field.getElement() must be a FormFieldValueEntity; otherwise rn is null and the next line throws.
        FormFieldValueEntity rn = NodeUtils.safeCast(field.getElement(), FormFieldValueEntity.class);
        // Type 2 opens a range and is pushed as a counted container; any other marker type closes
        // one by popping the top counted container.
        if (rn.getMarkerType() == 2)
            writeNodeCounted(rn.getTag());
        else {
            rn.getMarkerType();
            popCounted(1);
        }
    }

    ContentRangeWriter(underline writer)
    {
        this.writer = writer;
    }

    private void writeNode(com.drarorel.tika.asp.words.Node n)
    {
        ValueNode vn = new ValueNode(65536);
        vn.setValue(n);
        writer.getCanvas().pushContainer(vn);
    }

    private void writeNodeCounted(com.drarorel.tika.asp.words.Node n)
    {
        writeNode(n);
        pendingCount++;
    }

    private void writeNodes(ArrayList<com.drarorel.tika.asp.words.Node> nodes)
    {
        if (nodes == null) return;

        // Iterates backwards because collectSdtAncestors lists the innermost tag first, so the
        // outermost tag is pushed first and the innermost ends up on top.
        for (int i = nodes.size() - 1; i >= 0; i--)
            writeNode(nodes.get(i));
    }

    private void skipNodes(ArrayList<com.drarorel.tika.asp.words.Node> nodes)
    {
        if (nodes != null)
            popNodes(nodes.size());
    }

    private void popNodes(int count)
    {
        for (int i = 0; i < count; i++)
            writer.getCanvas().pop();
    }

    private void popCounted(int count)
    {
        popNodes(count);
        pendingCount -= count;
    }

    private static ArrayList<com.drarorel.tika.asp.words.Node> collectSdtAncestors(LayoutTreeNode layout)
    {
        // Returns null rather than an empty list when there is no break marker, no paragraph or no
        // enclosing tag; writeNodes and skipNodes then do nothing.
        BreakMarker ct = resolveContainer(layout);
        if (ct == null)
            return null;

        com.drarorel.tika.asp.words.Node p = ct.getParagraph();
        if (p == null)
            return null;

        // Layout types 4, 8 and 16 move the starting point up to the table, row or cell that holds
        // the paragraph; type 32 keeps the paragraph itself.
        switch (layout.getType())
        {
            case 4:
                p = p.getAncestor(NodeType.TABLE);
                break;

            case 8:
                p = p.getAncestor(NodeType.ROW);
                break;

            case 16:
                p = p.getAncestor(NodeType.CELL);
                break;
        }

        ArrayList<com.drarorel.tika.asp.words.Node> result = new ArrayList<com.drarorel.tika.asp.words.Node>();
        // Climbs while each parent is a StructuredDocumentTag and stops at the first parent of any
        // other type, so only tags nested directly around the element are collected.
        StructuredDocumentTag sdt = NodeUtils.safeCast(p.getParentNode(), StructuredDocumentTag.class);
        while (sdt != null) {
            NodeUtils.addItem(result, sdt);
            sdt = NodeUtils.safeCast(sdt.getParentNode(), StructuredDocumentTag.class);
        }

        return result.size() > 0 ? result : null;
    }

    private static BreakMarker resolveContainer(LayoutTreeNode layout)
    {
        switch (layout.getType())
        {
            case 4:
            case 8:
            case 16:
                // For types 4, 8 and 16 it follows tail nodes down to the type-32 node, and the
                // last cell of that node becomes the result.
                while (layout.getType() != 32) {
                    layout = ((LinkedNodeList)layout).getTail();
                }
                return (BreakMarker)((LineBoxNode)layout).getLastCell();

            case 32:
                return (BreakMarker)((LineBoxNode)layout).getLastCell();

            default:
                return null;
        }
    }
}
