/*
 * Applies every added FormatApplier to the same range in insertion order, stopping at the first
 * one that throws.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class FormatApplierChain implements FormatApplier {

	@Override
	public final void apply(NodeRange2 range) throws Exception {
		for (FormatApplier format : appliers) {
			format.apply(range);
		}
	}

	final void addApplier(FormatApplier format) {
		CollectionUtil.add(appliers, format);
	}

	private ArrayList<FormatApplier> appliers =
		new ArrayList<FormatApplier>();

}
