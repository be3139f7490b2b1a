/*
 * Cursor for a single Selector2: it tests each node without content against the selector and keeps
 * no state, so apply does nothing.
 */
package tika.words;

final class SelectorMatcher extends SelectorBranch {

	SelectorMatcher(Selector2 selector, int specificity) {
		super(selector, specificity);
	}

	@Override
	final boolean matches(XmlNode document) {
		if (!document.hasContent())
			if (((Selector2) this.getSelector()).matches(document, getSpecificity()))
				return true;
		return false;
	}

	@Override
	final void apply() {
		/* Doesn't store state */
	}

}
