/*
 * Applies the run attributes, and their style, of the flag's conditional style to the target; a
 * missing style is skipped.
 */
package tika.words;

final class ConditionalParagraphApplier extends StyleApplier2 {

	@Override
	protected final void applyStyleFlag(int flag) {
		ConditionalStyle condStyle = styleProps.getConditionalStyle(flag);
		if (condStyle == null) {
			return;
		} else if (condStyle.hasRunAttrs()) {
			condStyle.getRunAttrs().applyTo(target);
			condStyle.getRunAttrs().applyStyleTo(target);
		}
	}
}
