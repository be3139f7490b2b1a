/*
 * Fits a note area into a given length: advance lays out its parts, then tryRemove either
 * dissolves the area when no length remains, or returns parts to the previous container and lays
 * out the rest within what is left. The node and stage persist between calls, and getLength adds
 * the stage length to the area's parts height.
 */
package com.drarorel.tika.asp.words;


/** 按给定长度裁剪布局节点的内容
 * */
final class NodeSpanRemover {
    private NoteArea node;
    private ContainerLayoutPass stage = new ContainerLayoutPass();

    final void advance(NoteArea newNode, int length, boolean inHeader, boolean markEnd)
            throws Exception {
        if (newNode != null)
            newNode.hasStory();

        node = newNode;
        layoutParts();

        // Saved so a height change after the first attempt can be detected.
        int defaultHeight = node.getPartsHeight();

        if (tryRemove(length, inHeader, markEnd))
            return;

        // 高度在第一次尝试后发生变化时再尝试一次
        if (node.getPartType() == 512
                && node.getLayoutOptions().getCompatMode()
                && defaultHeight != node.getPartsHeight())
            if (tryRemove(length, inHeader, markEnd))
                return;

        // Reached when no attempt removed the node; the retry also needs part type 512 and compat
        // mode, otherwise a surviving node is activated after one attempt.
        node.setActive(true);
    }

    final boolean hasContent() {
        return stage != null && stage.hasContent();
    }

    final int getLength() throws Exception {
        if (node == null)
            return 0;

        if (node.hasStory())
            // 如果节点需要刷新，则重新计算高度
            node.isActive();

        return getStageLength() + node.getPartsHeight();
    }

    final NoteArea getNode() {
        return node;
    }

    /** 尝试在剩余长度内裁剪节点；节点被移除时返回 true
     * */
    private boolean tryRemove(int length, boolean inHeader, boolean markEnd) throws Exception {
        int rem;
        // Example: length 300 with parts height 120 gives rem 180; length 100 gives rem 0, which
        // dissolves the node unless inHeader is set.
        if ((rem = Math.max(0, length - node.getPartsHeight())) == 0 && !inHeader) {
            // 没有剩余长度：把所有部分移到前一段落的布局节点中，然后移除本节点
            ContainerNode parent = node.getContainer();
            ContainerEntity newContainer = com.drarorel.tika.asp.words.internal.NodeUtils.as((ContainerNode) parent.getPrevious(), ContainerEntity.class);
            // When the previous container is not a ContainerEntity, a clone of the container is
            // inserted to receive the parts.
            if (newContainer == null)
                newContainer = (ContainerEntity) node.getContainer().cloneAndInsert();

            NoteStoryBase parentNode = (NoteStoryBase) node.getOwner();
            NoteArea inserted = parentNode.build(newContainer, true);
            // Each child part moves to the newly built area before this node is removed.
            for (Object part : node.collectChildren(null, null))
                ((DocumentPart) part).insertTo(inserted);

            node.isEmpty();
            node.remove();
            return true;
        }

        resolveFields(markEnd);
        stage.layout(node, rem, inHeader, markEnd);

        // Layout within rem can also leave the node empty.
        if (node.isEmpty()) {
            node.remove();
            return true;
        }
        node.hasStory();

        return false;
    }

    /** 重新布局节点的首部分和次部分
     * */
    private void layoutParts() throws Exception {
        // Both parts use this fixed bound with inHeader true, whereas tryRemove bounds layout by
        // rem.
        stage.layout(node.getFirstPart(), 1073741823, true, false);

        node.getFirstPart().getHeight();
        if (node.getSecondPart() != null) {
            stage.layout(node.getSecondPart(), 1073741823, true, false);
            node.getSecondPart().getHeight();
        }
    }

    private int getStageLength() throws Exception {
        if (stage == null)
            return 0;

        if (node.hasStory())
            node.isActive();

        return stage.getLength();
    }

    /** 把属于前一段落的部分移回该段落的布局节点
     * */
    private void resolveFields(boolean markEnd) throws Exception {
        // Nothing moves for an empty node, when markEnd is set, or when the container before this
        // one is not a ContainerEntity.
        if (node.isEmpty())
            return;

        if (markEnd)
            return;

        ContainerEntity container;
        if ((container = com.drarorel.tika.asp.words.internal.NodeUtils.as((ContainerNode) node.getContainer().getPrevious(),
                        ContainerEntity.class)) == null)
            return;

        for (DocumentPart part = node.getFirstChild(); part != null; ) {
            // This local node shadows the field inside the loop.
            DocumentNode node = NoteLayoutStory.findStart(part);

            // Read before insertTo, since moving the part may change its next sibling.
            DocumentPart next = part.getNextSibling();
            // Matching parts go to the container's footnote part, which is built through the
            // document's footnote story when absent.
            if (node.findAncestor(2) == container)
                part.insertTo(container.getFootnotePart() != null
                        ? container.getFootnotePart()
                        : container.getOwnerDocument().getFootnoteStory().build(container, true));

            part = next;
        }
    }
}
