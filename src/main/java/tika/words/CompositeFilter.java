/*
 * Forwards each onNodes notification to child listeners in the order they were added; the static
 * factory builds one from the first two arguments.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class CompositeFilter implements NodeListener {

	private ArrayList<NodeListener> children = new ArrayList<NodeListener>();

	final void addFilter(NodeListener filter) {
		CollectionUtil.add(children, filter);
	}

	final void removeFilter(NodeListener filter) {
		children.remove(filter);
	}

	@Override
	public final void onNodes(Node from, Node to) {
		for (NodeListener filter : children) {
			filter.onNodes(from, to);
		}
	}

	// Only the first two filters are taken.
	static NodeListener of(NodeListener ...filters) {
		CompositeFilter res = new CompositeFilter();
		for (int i = 0; i < 2; i++) {
			NodeListener nodeFilter;
			// Null entries are skipped, so of(a, null) yields a composite holding just a.
			if ((nodeFilter = filters[i]) != null)
				res.addFilter(nodeFilter);
		}
		return res;
	}

}
