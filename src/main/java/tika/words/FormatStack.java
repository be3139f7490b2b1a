/*
 * Keeps an ordered list of format sources, at most one per runtime class, and presents them as one
 * FormatSource. The source node comes from the last source that has one, and the applier runs all
 * sources front to back.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class FormatStack implements FormatSource {

	private ArrayList<FormatSource> sources = new ArrayList<FormatSource>();

	@Override
	public final Inline getSourceNode() {
		if (isEmpty()) {
			return null;
		}
		// Scanning from the back lets appended sources win over pushed ones.
		for (int i = sources.size() - 1; i >= 0; i--) {
			Inline result;
			if ((result = sources
				.get(i)
				.getSourceNode())
				!= null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public final FormatApplier getFormatApplier() throws Exception {
		// A new chain is built on every call, so later pushes or appends do not change an applier
		// already returned.
		FormatApplierChain list = new FormatApplierChain();
		for (FormatSource el : sources) {
			list.addApplier(el.getFormatApplier());
		}
		return list;
	}

	final void push(FormatSource range) {
		// A second source of an already present class is dropped silently; it never replaces the
		// first.
		if (containsSameClass(range)) {
			return;
		}
		// Inserting at the front makes a pushed source the first applied and the last searched for
		// a node.
		sources.add(0, range);
	}

	final void append(FormatSource range) {
		if (containsSameClass(range)) {
			return;
		}
		CollectionUtil.add(sources, range);
	}

	final boolean isEmpty() {
		if (sources.size() == 0) {
			return true;
		}
		return false;
	}

	private boolean containsSameClass(FormatSource range) {
		Class<?> type = range.getClass();
		for (FormatSource item : sources) {
			if (item.getClass() == type) {
				return true;
			}
		}
		return false;
	}

}
