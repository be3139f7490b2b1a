/*
 * Abstract branch node that owns a primary header/footer part, taken from the document's stories,
 * and an optional secondary part. Both parts are created on first access and cached, and container
 * and depth set on this node are passed down to them. The measures build on each other:
 * getPartsLength sums the part heights, getEnd adds computeLength, and getNextStart adds
 * getOffset. appendChild puts a child under this node and uses isBefore to keep the first and last
 * child pointers in order.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

abstract class BlockNode extends BranchNode {
    @Override
    final void setContainer(BlockPart value) {
        super.setContainer(value);
        // Only parts that already exist get the new container here; parts created later take it in
        // their getters.
        if (this.primaryPart != null)
            this.primaryPart.setContainer(value);

        if (this.secondaryPart != null)
            this.secondaryPart.setContainer(value);

    }

    @Override
    final void remove() throws Exception {
        // setCellBlock needs both the parent and the current container, so it must run before the
        // container is reset and before the node leaves its parent.
        if (null != this.getContainer()) {
            ((StoryPartBase) this.getParent()).setCellBlock((TableCell) this.getContainer(), (BlockNode) null);
            this.setContainer((BlockPart) null);
        }

        if (null != this.getParent())
            this.getParent().removeChildNode(this);

    }

    @Override
    final int getHeight() throws Exception {
        // Integer.MIN_VALUE marks a height not yet computed, so computeLength runs once and its
        // result is cached.
        if (super.getHeight() == Integer.MIN_VALUE)
            super.setHeight(this.computeLength());

        return super.getHeight();
    }

    /**
     * For example, computeLength 100, a primary of 20 and a counted secondary of 10 give 130; with
     * an offset of 50, getNextStart returns 180.
     */
    final int getEnd() throws Exception {
        return this.computeLength() + this.getPartsLength();
    }

    final int getNextStart() throws Exception {
        return this.getOffset() + this.getEnd();
    }

    @Override
    final int getTop() throws Exception {
        return this.getOffset() + this.getPrimaryPart().getHeight();
    }

    @Override
    final int getLeft() {
        return 0;
    }

    @Override
    final int getDepth() {
        return super.getDepth();
    }

    @Override
    final void setDepth(int value) throws Exception {
        super.setDepth(value);
        this.getPrimaryPart();
        this.getPrimaryPart().getDepth();
        this.getPrimaryPart().setDepth(value);
        if (this.getSecondaryPart() != null) {
            this.getSecondaryPart().getDepth();
            this.getSecondaryPart().setDepth(value);
        }

    }

    final HeaderFooterPart getPrimaryPart() throws Exception {
        // The alternate type replaces the primary type when usesSpecialWidth holds and either
        // there are no revisions or the alternate type is 16. The first child of that story
        // becomes the part, given this node's width and current container.
        if (this.primaryPart == null) {
            int type = this.getPrimaryType();
            if (this.usesSpecialWidth() && (!this.getProperties().hasRevisions() || this.getAltType() == 16)) {
                type = this.getAltType();
            }

            StoryPart part = this.getDocument().getStories().getStory(type);
            part.getFirstChild();
            this.primaryPart = (HeaderFooterPart) part.getFirstChild();
            this.primaryPart.setWidth(this.getWidth());
            this.primaryPart.setContainer(this.getContainer());
        }

        return this.primaryPart;
    }

    final HeaderFooterPart getSecondaryPart() throws Exception {
        if (this.secondaryPart == null) {
            // A missing secondary story stores a BorderBox, so the lookup is not repeated; the
            // stored node goes through CollectionUtil.asType, and callers here test the result for
            // null.
            StoryPart part = this.getDocument().getStories().getStory(this.getSecondaryType());
            if (part != null) {
                part.getFirstChild();
                this.secondaryPart = (HeaderFooterPart) part.getFirstChild();
                ((HeaderFooterPart) this.secondaryPart).setWidth(this.getWidth());
            } else {
                this.secondaryPart = new BorderBox();
            }

            this.secondaryPart.setContainer(this.getContainer());
        }

        return CollectionUtil.asType(this.secondaryPart, HeaderFooterPart.class);
    }

    final int getPartsLength() throws Exception {
        int length = this.getPrimaryPart().getHeight();
        // The secondary counts only when it exists and either there are no revisions or it is
        // visible, so a hidden secondary of 10 under revisions leaves just the primary's 20.
        if (this.getSecondaryPart() != null && (!this.getProperties().hasRevisions() || this.getSecondaryPart().isVisible())) {
            length += this.getSecondaryPart().getHeight();
        }

        return length;
    }

    @Override
    final void appendChild(DocumentNode child) throws Exception {
        child.getParent();
        child.setLayoutState(1);
        this.setLayoutState(3);
        child.setContainer(this);
        // Each pointer moves to the child when it is unset or when the child lies beyond it, last
        // forward and first backward.
        if (null == this.getLastChild() || isBefore(this.getLastChild(), child))
            this.setLastChild(child);

        if (null == this.getFirstChild() || isBefore(child, this.getFirstChild()))
            this.setFirstChild(child);

    }

    abstract int getOffset() throws Exception;

    protected abstract boolean usesSpecialWidth() throws Exception;

    protected abstract int getPrimaryType();

    protected abstract int getAltType();

    protected abstract int getSecondaryType();

    private static boolean isBefore(DocumentNode a, DocumentNode b) {
        // With a shared parent, its children are walked from the first one: whichever of a or b
        // turns up first decides, and finding neither throws IllegalStateException.
        if (a.getParent() == b.getParent()) {
            for (var child = a.getParent().getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child == a)
                    return true;

                if (child == b)
                    return false;
            }

            throw new IllegalStateException();
        } else {
            // With different parents, the type-2 ancestors are compared. When they are the same,
            // the type-40 ancestors are compared instead: if their layout types differ, layoutA is
            // lifted to its parent when its type is 8, and otherwise layoutB is lifted. The result
            // is true when layoutB is layoutA or is reached through getPrevNode.
            FieldPart fieldA = (FieldPart) a.getParent().findAncestorOfType(2);
            FieldPart fieldB = (FieldPart) b.getParent().findAncestorOfType(2);
            if (fieldA == fieldB) {
                LayoutNode3 layoutA = a.getParent().findAncestorOfType(40);
                LayoutNode3 layoutB = b.getParent().findAncestorOfType(40);
                if (layoutA.getLayoutType() != layoutB.getLayoutType()) {
                    if (layoutA.getLayoutType() == 8) {
                        layoutA = layoutA.getParent();
                    } else {
                        layoutB = layoutB.getParent();
                    }
                }

                for (var layout = layoutA; layout != null; layout = layout.getPrevNode()) {
                    if (layout == layoutB)
                        return true;
                }

                return false;
            } else {
                // For different type-2 ancestors, the result is true only when fieldB is reached
                // by walking back from the node before fieldA.
                for (var field = (FieldPart) fieldA.getPrevNode(); field != null; field = (FieldPart) field.getPrevNode()) {
                    if (field == fieldB)
                        return true;
                }

                return false;
            }
        }
    }

    private HeaderFooterPart primaryPart;
    /**
     * Declared as DocumentNode because it may hold a BorderBox.
     */
    private DocumentNode secondaryPart;
}
