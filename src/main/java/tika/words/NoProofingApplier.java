/*
 * Stateless applier, shared through INSTANCE, that sets no-proofing on the font of each Inline
 * node in a range and skips all other nodes.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class NoProofingApplier implements FormatApplier {
	private NoProofingApplier() {
	}

	@Override
	public final void apply(NodeRange2 nodes) throws Exception {
		for (Node node : nodes) {
			Inline inline;
			if ((inline = CollectionUtil.as(node, Inline.class)) != null) {
				inline.getFont().setNoProofing(true);
			}
		}
	}

	static NoProofingApplier INSTANCE = new NoProofingApplier();
}
