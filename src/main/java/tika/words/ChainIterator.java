/*
 * Walks a container's parts from the last one to the first by following each ChainNode's
 * previous-part link, and stops when that link is null.
 */
package tika.words;

/**
 * Walks the parts of a container backwards, starting from its last part.
 */
final class ChainIterator extends ElementIterator {
    ChainIterator(Container container) {
        super(container);

        this.currentNode = (ChainNode) container.getLastPart();
    }

    @Override
    final boolean moveNext() {
        // This guard stops moveNext from following a null node once the walk has ended.
        if (!isFinished()) {
            this.currentNode = currentNode.getPrevPart();
        }

        return !isFinished();
    }

    @Override
    protected final boolean hasStarted() {
        return isFinished() || !((ChainNode) currentNode).isHidden();
    }

    @Override
    protected final boolean isFinished() {
        return this.currentNode == null;
    }
}
