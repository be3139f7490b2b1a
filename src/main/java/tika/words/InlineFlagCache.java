/*
 * Caches each run's hidden state by node, so repeated checks of the same run read the stored flag
 * instead of calling isHidden again.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CountMap;

final class InlineFlagCache {
	final boolean isFlagged(Inline run) {
		if (flagCache.containsKey(run)) {
			return CollectionUtil.toBoolean(flagCache.get(run));
		} else {
			boolean flagged = run.isHidden();
			flagCache.set(run, CollectionUtil.fromBoolean(flagged));
			return flagged;
		}
	}
	private CountMap<Node> flagCache = new CountMap<Node>();
}
