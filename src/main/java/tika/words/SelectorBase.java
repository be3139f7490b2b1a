/*
 * Gives subclasses one shared specificity of (0, 1, 0) unless they override it.
 */
package tika.words;

abstract class SelectorBase extends AbstractTokenBase {
	private static InlineVersion specificity = new InlineVersion(0, 1, 0);

	@Override
	InlineVersion getSpecificity() {
		return specificity;
	}
}
