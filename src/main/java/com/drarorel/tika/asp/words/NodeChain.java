/*
 * Resolves which container a document part belongs to: the chain lazily builds its child from the
 * owning StoryRange's source shape, then prefers the container of an attached part before falling
 * back to that child.
 */
package com.drarorel.tika.asp.words;

 class NodeChain extends StoryBase {

    @Override
    final ContainerNode getHandler(DocumentPart node) {
        DocumentPart attached;
        if (null == getFirstChild()) {
            // first use: create the single node from the owning story's source
            setFirstChild(((StoryRange) getOwner()).getSource()
                    .getOrCreatePaintInfo(true));
            // With one node, the first and last child are the same.
            setLastChild(getFirstChild());
            getFirstChild().setOwner(this);
            getFirstChild().setParentNode((StoryRangeBase) getOwner());
        } else if ((attached = node.getOwner().findLastAttached(node)) != null) {
            // The last attached part is checked before the first.
            return attached.getContainer();
        } else if ((attached = node.getOwner().findFirstAttached(node)) != null) {
            return attached.getContainer();
        }
        // This is also reached right after the child is created.
        return (ContainerNode) getFirstChild();
    }

}
