/*
 * Collects the nodes of a field range whose node type is one of the requested types. The static
 * entry point builds a collector and walks the range with the inherited node iterator. Each
 * visited node is kept when its type is in the set and the accept2 hook agrees.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

class NodeCollector2 extends NodeIterator {
	static ArrayList<Node> collect(FieldRange range, int... types) {
		return (new NodeCollector2(range, types)).collectAll();
	}

	/**
	 * Clearing the list and resetting the cursor first lets the method run again and restart from
	 * the range start instead of continuing where the last walk stopped.
	 */
	final ArrayList<Node> collectAll() {
		collected.clear();
		reset();

		while (moveNext()) {
			if (nodeTypes.contains(getCurrentNode().getNodeType()) && accept2()) {
				collected.add(getCurrentNode());
			}
		}

		return CollectionUtil.copyOf(collected);
	}
	
	private tika.words.internal.UniqueSet<Integer> nodeTypes;
	private ArrayList<Node> collected;

	protected NodeCollector2(FieldRange range, int[] nodeTypes) {
		super(range);

		// set sized to the number of requested node types
		this.nodeTypes = new tika.words.internal.UniqueSet<Integer>(nodeTypes.length);
		for (int value : nodeTypes)
			this.nodeTypes.add(value);

		collected = new ArrayList<Node>();
	}

	/**
	 * Extra filter applied after the type check; subclasses override it to reject nodes of a
	 * wanted type.
	 */
	protected boolean accept2() {
		return true;
	}
}
