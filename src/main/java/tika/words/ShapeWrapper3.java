/*
 * A branch node attached to an owning ShapeEntity, reporting part type 2048 and a fixed left and
 * top of zero. Its Aps value is created on first access and kept in the superclass. Ancestor
 * lookups fall through to the owner when the node's own chain has no match. It also carries a
 * shading and a position.
 */
package tika.words;

import tika.words.internal.Glyph2;

class ShapeWrapper3 extends BranchNode {
    ShapeWrapper3(ShapeEntity owner) {
        this.parent = owner;
    }

    @Override
    final int getPartType() {
        return 2048;
    }

    @Override
    final boolean isLeaf() {
        boolean has = this.getNextSibling() != null;
        return has;
    }

    @Override
    final int getLeft() {
        return 0;
    }

    @Override
    final int getTop() {
        return 0;
    }

    @Override
    final Glyph2 getAps() throws Exception {
        // Creates the Aps value only once, so later calls return the cached object.
        if (null == super.getAps()) {
            super.setAps(NodeUtils.createAps((BlockPart) this, true));
        }

        return super.getAps();
    }

    final Shading getShading() {
        return this.shading;
    }

    final void setShading(Shading value) {
        this.shading = value;
    }

    final ShapeEntity getParent() {
        return this.parent;
    }

    final int getPosition() {
        return this.position;
    }

    final void setPosition(int value) {
        this.position = value;
    }

    // Falls back to the owning shape when no ancestor of the type is found here.
    @Override
    final DocumentNode findAncestorOfType(int type) {
        DocumentNode p = super.findAncestorOfType(type);
        if (p == null) {
            // Example: if no node above this one is of the requested type, the owning
            // ShapeEntity's ancestors are searched.
            p = this.parent.findAncestorOfType(type);
        }

        return p;
    }

    // The detach flag is ignored; the child is always removed without detaching.
    @Override
    final void removeChild(DocumentNode node, boolean detach) throws Exception {
        super.removeChild(node, false);
    }

    private Shading shading;
    private ShapeEntity parent;
    private int position;
}
