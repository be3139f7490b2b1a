/*
 * Holds an outline level with optional first and last child nodes. EMPTY is a level-1 range with
 * no nodes and is the only instance flagged as sentinel, because only the private constructor sets
 * that flag.
 */
package tika.words;

final class NodeRange {
    private NodeRange() {
	this(1);
	sentinel = true;
    }
    NodeRange(int level) {
	this(level, null, null);
    }
    NodeRange(int level, Node firstChild, Node lastChild) {
	this.level = level;
	this.firstChild = firstChild;
	this.lastChild = lastChild;
    }
    final int getLevel() {
	return level;
    }
    final Node getFirstChild() {
	return firstChild;
    }
    final Node getLastChild() {
	return lastChild;
    }
    final boolean isSentinel() {
	return sentinel;
    }
    private int level;
    private Node firstChild;
    private Node lastChild;
    private boolean sentinel;
    static NodeRange EMPTY = new NodeRange();
}
