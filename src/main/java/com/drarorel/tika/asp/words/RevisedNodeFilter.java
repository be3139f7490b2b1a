/*
 * Node filter that matches nodes carrying tracked changes or a pending attribute collection. The
 * attribute collection from NodeAttrUtil is tested first. Paragraphs then also test their
 * paragraph-mark run properties, and structured document tags test their run and end-mark
 * attributes.
 */
package com.drarorel.tika.asp.words;

final class RevisedNodeFilter extends NodeFilter
{
    @Override
    /// <summary>
    /// Returns true if the node or its attribute collections carry revisions.
    /// </summary>
    final boolean matches(Node node)
    {
        // Each later check runs only while no match has been found.
        boolean flag = false;

        WordAttrCollection attrCollection;
        if ((attrCollection = NodeAttrUtil.getAttrs(node)) != null)
        {
            // A node with no such collection keeps flag false and falls through to the
            // type-specific checks.
            flag = attrCollection.hasRevisions() || attrCollection.isCollectionPending();
        }

        if (!flag && node instanceof Paragraph)
        {
            Paragraph paragraph = (Paragraph)node;
            // The non-short-circuit | evaluates both operands, so the paragraph-mark attributes
            // are always read here.
            flag |= paragraph.hasRevisions() | paragraph.getParagraphBreakRunProperties().isCollectionPending();
        }

        if (!flag && node instanceof StructuredDocumentTag)
        {
            StructuredDocumentTag sdt = (StructuredDocumentTag)node;
            // A tag matches when its run or end-mark attributes carry revisions, or when its
            // end-mark collection is pending. The pending check is always evaluated because of the
            // outer non-short-circuit |.
            flag |= (sdt.getRunAttrs().hasRevisions() || sdt.getEndCharacterAttrs().hasRevisions()) | sdt.getEndCharacterAttrs().isCollectionPending();
        }

        return flag;
    }

    @Override
    final boolean shouldStop()
    {
        // Never stops early; every node is offered to matches.
        return false;
    }
}
