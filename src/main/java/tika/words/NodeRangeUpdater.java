/*
 * Lays out a table-cell block in one shared LayoutContext2: first its header/footer parts, then
 * its content within the space the parts leave. When no room remains, the content moves to the
 * following cell. getLength measures the block set by the last updateBlock, plus the context's
 * pending content.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

final class NodeRangeUpdater {
    private BlockNode currentBlock;

    /**
     * block must not be null, because prepareBlocks dereferences it. A block that still holds
     * content is retried once only when its part type is 512, it has revisions, and its parts
     * length changed; otherwise it is flagged.
     */
    final void updateBlock(BlockNode block, int availableLength, boolean full, boolean fullLength) throws Exception {
        if (block != null)
            block.hasStory();
        this.currentBlock = block;
        this.prepareBlocks();
        var origLen = this.currentBlock.getPartsLength();
        if (!this.processBlock(availableLength, full, fullLength)) {
            var hasRevisions = this.currentBlock.getPartType() == 512 ? this.currentBlock.getProperties().hasRevisions() : false;
            if (!hasRevisions || origLen == this.currentBlock.getPartsLength() || !this.processBlock(availableLength, full, fullLength)) {
                this.currentBlock.setFlagged(true);
            }
        }
    }

    final boolean isPending() {
        return this.pendingBlocks != null && this.pendingBlocks.hasPendingContent();
    }

    final int getLength() throws Exception {
        if (this.currentBlock == null)
            return 0;
        else {
            if (this.currentBlock.hasStory())
                this.currentBlock.isFlagged();
            return this.pendingLength() + this.currentBlock.getPartsLength();
        }
    }

    final BlockNode getCurrentBlock() {
        return this.currentBlock;
    }

    private boolean processBlock(int availableLength, boolean full, boolean fullLength) throws Exception {
        // This is the space left after the parts: 500 available with parts of 120 leaves 380,
        // while parts of 150 in 100 clamp to 0. A return of true means the block was emptied and
        // removed.
        int remainingBefore = Math.max(0, availableLength - this.currentBlock.getPartsLength());
        if (remainingBefore == 0 && !full) {
            // No room left: move the content into a block of the following cell
            TableCell additional = CollectionUtil.asType((BlockPart) this.currentBlock.getContainer().getNextSibling(), TableCell.class);
            // When there is no following cell, a copy of the container is inserted to take the
            // content.
            if (additional == null)
                additional = (TableCell) this.currentBlock.getContainer().insertCopy();

            BlockNode replacement = ((StoryPartBase) this.currentBlock.getParent()).createBlock(additional, true);

            ArrayList children = this.currentBlock.collectChildren((DocumentNode) null, (DocumentNode) null);
            for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
                DocumentNode child = (DocumentNode) iterator.next();
                child.attachToContainer(replacement);
            }

            this.currentBlock.isEmpty();
            this.currentBlock.remove();
            return true;
        }

        // Children tied to the next cell are moved out before the layout uses the remaining space.
        this.relinkFields(fullLength);
        this.pendingBlocks.layout(this.currentBlock, remainingBefore, full, fullLength);
        if (this.currentBlock.isEmpty()) {
            this.currentBlock.remove();
            return true;
        } else {
            this.currentBlock.hasStory();
            return false;
        }
    }

    private void prepareBlocks() throws Exception {
        // Both parts are laid out with full set and fullLength cleared, and their heights are
        // read, before updateBlock records getPartsLength.
        this.pendingBlocks.layout(this.currentBlock.getPrimaryPart(), 1073741823, true, false);
        this.currentBlock.getPrimaryPart().getHeight();
        if (this.currentBlock.getSecondaryPart() != null) {
            this.pendingBlocks.layout(this.currentBlock.getSecondaryPart(), 1073741823, true, false);
            this.currentBlock.getSecondaryPart().getHeight();
        }
    }

    private int pendingLength() throws Exception {
        if (this.pendingBlocks == null)
            return 0;
        else {
            if (this.currentBlock.hasStory())
                this.currentBlock.isFlagged();
            return this.pendingBlocks.measure();
        }
    }

    private void relinkFields(boolean fullLength) throws Exception {
        // Nothing is moved for an empty block, a full-length layout, or a container with no
        // following cell.
        if (this.currentBlock.isEmpty())
            return;
        if (fullLength)
            return;

        TableCell ancestorCell = CollectionUtil.asType((BlockPart) this.currentBlock.getContainer().getNextSibling(), TableCell.class);
        if (ancestorCell == null)
            return;

        DocumentNode next;
        // next is read before the child may be reattached, so the walk keeps the original order.
        for (DocumentNode child = this.currentBlock.getFirstChild(); child != null; child = next) {
            Span field = FieldPart.findFieldEnd(child);
            next = child.getNextPart();
            // Children whose field belongs to the next cell are moved into that cell
            if (field.getAncestor(2) == ancestorCell) {
                child.attachToContainer(ancestorCell.getBorder() != null ? ancestorCell.getBorder() : ancestorCell.getDocument().getBody().createBlock(ancestorCell, true));
            }
        }
    }

    private LayoutContext2 pendingBlocks = new LayoutContext2();
}
