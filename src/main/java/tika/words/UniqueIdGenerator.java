/*
 * Returns ids that are unique within one instance. When an id repeats, a random hash takes its
 * place, and this retries until an unused id is found.
 */
package tika.words;

final class UniqueIdGenerator {
	final int makeUniqueId(int id) {
		int result = id;

		if (!usedIds.add(id))
			result = makeUniqueId(newRandomHash());

		return result;
	}

	static int newRandomHash() {
		return Math.abs(tika.words.internal.RandomUtil.getRandomKey().hashCode());
	}

	private tika.words.internal.UniqueSet < Integer > usedIds = new tika.words.internal.UniqueSet < Integer > ();
}
