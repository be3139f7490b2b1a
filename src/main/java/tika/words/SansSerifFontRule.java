package tika.words;

/**
 * Leaves the general style pass unchanged and, in the font pass only, replaces font-family with
 * the generic sans-serif family.
 */
final class SansSerifFontRule extends ElementStyleHandler {
	@Override
	protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap styles) {
	}

	@Override
	protected final void applyFontStyle(FlagHolder flags, CopyOnWritePropertyMap styles) {
		styles.replace(new Property("font-family", new FontFamilyList(new ExpressionValue("sans-serif"))));
	}
}
