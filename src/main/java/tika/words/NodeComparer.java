package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Pair;
import java.util.ArrayList;

/**
 * Abstract class for objects performing comparison of pairs of nodes.
 */
abstract class NodeComparer {
	/**
	 * Adds a pair of nodes to be compared.
	 */
	final void addPair(Node first, Node second) {
		CollectionUtil.addItem(pairs, new Pair(first,
				second));
	}

	/**
	 * Processes all pairs of nodes.
	 */
	final void processPairs() throws Exception {
		// Pairs are compared in the order they were added. They stay in the list afterwards, so a
		// second call compares them again.
		for (Pair pair : pairs) {
			comparePair((Node) pair.getFirst(), (Node) pair.getSecond());
		}
	}

	/**
	 * Compares a pair of nodes.
	 */
	protected abstract void comparePair(Node first, Node second)
			throws Exception;

	private ArrayList<Pair> pairs = new ArrayList<Pair>();
}
