/*
 * Broadcasts both visitor callbacks, onNodes and onRange, to each registered child in insertion
 * order; an exception thrown by one child's onRange stops delivery to the children after it.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class CompositeListener implements NodePairVisitor {

	private ArrayList<NodePairVisitor> children = new ArrayList<NodePairVisitor>();

	final void addListener(NodePairVisitor visitor) {
		CollectionUtil.add(children, visitor);
	}

	@Override
	public final void onNodes(Node from, Node to) {
		for (NodePairVisitor visitor : children) {
			visitor.onNodes(from, to);
		}
	}

	@Override
	public final void onRange(NodeRange2 range, NodeRange2 stopAt) throws Exception {
		for (NodePairVisitor visitor : children) {
			visitor.onRange(range, stopAt);
		}
	}
}
