/*
 * Walks the collected tree as a visitor and keeps a stack of open containers, with the root at the
 * bottom. Each start callback makes a new element, adds it as a kid of the innermost open
 * container and pushes it; each end callback pops it. Elements therefore nest exactly as the start
 * and end calls do. MCIDs met along the way are attached to whichever element is innermost at that
 * moment.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Builds the structure tree of a tagged PDF from the logical tree the renderer collected: each
 * node of that tree that stands for a structure (document, section, paragraph, heading, table,
 * row, cell, note, link, figure...) becomes a structure element of the matching standard type,
 * nested as the nodes are; an IndexNode is the marked content (MCID) that belongs to the element
 * it sits in. The root gets an (empty) parent tree. Without a collected tree the root has no kids.
 */
final class StructTreeBuilder extends NodeVisitor
{
    StructTreeBuilder(DocumentContext context)
    {
        this.context = context;
    }

    /**
     * The structure tree root for the collected tree (null for none).
     */
    final StructTreeRootWriter build(Collector tree)
    {
        // A new root and parent tree are made on each call, so a root returned earlier is never
        // touched by a later build.
        StructTreeRootWriter root = new StructTreeRootWriter(context);
        root.setParentTree(new ParentTree(context));

        // Clearing the stack drops anything left open by an earlier, unbalanced walk, so each
        // build starts with only the root open.
        open.clear();
        open.add(root);
        if (tree != null)
            tree.accept(this);
        return root;
    }

    @Override
    public void visitDocumentStart()
    {
        begin("/Document", null);
    }

    @Override
    public void visitDocumentEnd()
    {
        end();
    }

    @Override
    public void visitSectionStart()
    {
        begin("/Sect", null);
    }

    @Override
    public void visitSectionEnd()
    {
        end();
    }

    @Override
    public void visitParagraphStart()
    {
        begin("/P", null);
    }

    @Override
    public void visitParagraphEnd()
    {
        end();
    }

    /** Outline levels 0 to 5 are the headings H1 to H6; deeper levels are plain headings. */
    @Override
    public void visitOutlineLevel(OutlineLevelNode node)
    {
        int level = node.getOutlineLevel();
        // Example: level 0 gives /H1 and level 5 gives /H6; level 6 or a negative level gives /H.
        begin(level >= 0 && level < 6 ? "/H" + (level + 1) : "/H", null);
    }

    @Override
    public void endOutlineLevel()
    {
        end();
    }

    /** A form field, its value as the alternate text. */
    @Override
    public void visitField(FieldNode node)
    {
        begin("/Form", node.getValue());
    }

    @Override
    public void endField()
    {
        end();
    }

    @Override
    public void visitTableStart()
    {
        begin("/Table", null);
    }

    @Override
    public void visitTableEnd()
    {
        end();
    }

    @Override
    public void visitRowStart()
    {
        begin("/TR", null);
    }

    @Override
    public void visitRowEnd()
    {
        end();
    }

    @Override
    public void visitCellStart()
    {
        begin("/TD", null);
    }

    @Override
    public void visitCellEnd()
    {
        end();
    }

    @Override
    public void visitFootnoteStart()
    {
        begin("/Note", null);
    }

    @Override
    public void visitFootnoteEnd()
    {
        end();
    }

    @Override
    public void visitHyperlinkStart()
    {
        begin("/Link", null);
    }

    @Override
    public void visitHyperlinkEnd()
    {
        end();
    }

    @Override
    public void visitCommentStart()
    {
        begin("/Annot", null);
    }

    @Override
    public void visitCommentEnd()
    {
        end();
    }

    @Override
    public void visitShapeStart()
    {
        begin("/Figure", null);
    }

    @Override
    public void visitShapeEnd()
    {
        end();
    }

    @Override
    public void visitRunStart()
    {
        begin("/Span", null);
    }

    @Override
    public void visitRunEnd()
    {
        end();
    }

    /** A frame is a division; the marked contents it lists belong to it. */
    @Override
    public void visitFrame(FrameNode node)
    {
        begin("/Div", null);
        // The frame's MCIDs are attached right after the Div is pushed, so they become its own
        // kids, ahead of any element begun before endFrame.
        for (int i = 0; i < node.getContent().getCount(); i++)
            addMarkedContent(node.getContent().get(i));
    }

    @Override
    public void endFrame()
    {
        end();
    }

    @Override
    public void visitIndex(IndexNode node)
    {
        addMarkedContent(node.getValue());
    }

    /**
     * The marked content with this MCID, referred to from the innermost open element. The node
     * does not name its page: the reference names the first page of the document.
     */
    private void addMarkedContent(int mcid)
    {
        // With no pages, the MCID is dropped and the element gets no reference.
        String page = context.getPages().getCount() > 0 ? context.getPages().getFirstKid() : null;
        if (page != null)
            current().addIndexedText(mcid, page);
    }

    private void begin(String structureType, String altText)
    {
        // The element is attached to its parent before it is pushed, so it stays in the tree even
        // if its end call never comes.
        StructElement element = new StructElement(context, structureType, altText);
        current().addElement(element);
        open.add(element);
    }

    /**
     * An end call with only the root open does nothing, so surplus end calls are ignored instead
     * of emptying the stack.
     */
    private void end()
    {
        // The root is never closed.
        if (open.size() > 1)
            open.remove(open.size() - 1);
    }

    private StructElementContainer current()
    {
        return open.get(open.size() - 1);
    }

    private final DocumentContext context;
    /**
     * Index 0 is the root; the last entry is where new elements and MCIDs go.
     */
    private final ArrayList<StructElementContainer> open = new ArrayList<StructElementContainer>();
}
