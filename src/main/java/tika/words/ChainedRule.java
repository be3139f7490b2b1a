/*
 * Runs a fixed sequence of NodeReplacer rules, feeding the node each rule returns into the next
 * one, so the final rule's result becomes the chain's result.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class ChainedRule implements NodeReplacer {

	ChainedRule(NodeReplacer ...rules) {

		CollectionUtil.addAll(this.rules, rules);
	}

	private ArrayList<NodeReplacer> rules = new ArrayList<NodeReplacer>();

	final void addRule(NodeReplacer rule) {
		CollectionUtil.add(rules, rule);
	}

	@Override
	public final Node apply(
		Node targetPosition,
		Node node,
		boolean useVariables,
		NodeListener filter)
		throws Exception {
		Node lastNode = node;
		for (NodeReplacer rule : rules) {
			// Once a rule returns null, every later rule is skipped and null is returned.
			if (lastNode != null)
				lastNode =
					rule.apply(targetPosition, lastNode, useVariables, filter);
		}
		return lastNode;
	}

}
