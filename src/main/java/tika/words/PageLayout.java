/*
 * Layout branch node, part type 4096, whose owner is always treated as a CommentsPart. Its
 * container, section properties and start and end positions all come from that owner's comments
 * node. Its sizes are static pixel values converted once when the class loads. Spacing before and
 * offset end both return the 4-unit value, and spacing after and border width both return the
 * 1.5-unit value. remove does nothing.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class PageLayout
    extends BranchNode
{
    @Override
    final int getPartType()
    {
        return 4096;
    }

    @Override
    final boolean isLeaf()
    {
        return false;
    }

    @Override
    final BlockPart getContainer()
    {
        // The section entity is preferred when present; otherwise the comments node itself is
        // asked for its section.
        ChainNode node = ((CommentsPart)getOwner()).getCommentsNode();
        ChainNode section = node.getSectionEntity();
        return (section != null ? section : node).findSection();
    }

    @Override
    final int getWidth()
    {
        return pageWidth;
    }

    @Override
    final int getSpacingBefore()
    {
        return bottomMargin;
    }

    @Override
    final int getSpacingAfter()
    {
        return topMargin;
    }

    @Override
    final int getOffsetEnd()
    {
        return bottomMargin;
    }

    @Override
    final int getBorderWidth()
    {
        return topMargin;
    }

    @Override
    final void remove()
    {
    }

    final DocumentNode getSection()
    {
        return section;
    }

    final void setSection(DocumentNode value)
    {
        section = value;
    }

    // The position is held in the upper 32 bits of the packed offset.
    final int getStartPosition()
        throws Exception
    {
        // Without a section entity the span's own offset is used; with one, the offset of the
        // border box that contains that entity is used.
        if (getSectionProperties().getSectionEntity() == null)
            return (int)(getSectionProperties().getSpan().getTranslatedOffset() >> 32);
        else
        {
            BorderBox box = (BorderBox)getSectionProperties().getSectionEntity().getContainer();

            return (int)(box.getTranslatedOffset() >> 32);
        }
    }

    final int getEndPosition()
    {
        return getSectionProperties().getSpan().getEndPosition();
    }

    private SectionProperties getSectionProperties()
    {
        return ((CommentsPart)getOwner()).getCommentsNode().getProperties();
    }

    private static int bottomMargin = CollectionUtil.toPixels(4D);
    private static int topMargin = CollectionUtil.toPixels(1.5D);
    static int lineWidth = CollectionUtil.toPixels(1.2f);
    private static int pageWidth = CollectionUtil.toPixels(229.88f);
    static int fontSize = CollectionUtil.toPixels(7.6f);
    static int headerHeight = CollectionUtil.toPixels(23.52f);
    static int gutter = CollectionUtil.toPixels(3.44f);
    static int MARGIN = CollectionUtil.toPixels(256.17f);
    private DocumentNode section;
}
