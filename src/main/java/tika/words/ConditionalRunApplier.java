/*
 * Applies the shading and cell attributes of the flag's conditional style to the target, each only
 * when present.
 */
package tika.words;

final class ConditionalRunApplier extends StyleApplier2 {

	@Override
	protected final void applyStyleFlag(int flag) {
		ConditionalStyle condStyle = styleProps.getConditionalStyle(flag);
		if (condStyle == null) {
			return;
		}

		if (condStyle.hasShadingAttrs()) {
			condStyle.getShadingAttrs().applyTo(target);
		}

		if (condStyle.hasCellAttrs()) {
			condStyle.getCellAttrs().applyTo(target);
		}
	}
}
