/*
 * Applies the paragraph attributes of a flag's conditional style to the target, skipping missing
 * styles or attributes.
 */
package tika.words;

final class ConditionalTableApplier extends StyleApplier2 {
	@Override
	protected final void applyStyleFlag(int flag) {
		ConditionalStyle condStyle = this.styleProps.getConditionalStyle(flag);
		if (condStyle == null) {
			return;
		}

		if (condStyle.hasParaAttrs()) {
			condStyle.getParaAttrs().applyTo(this.target);
		}
	}
}
