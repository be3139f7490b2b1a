/*
 * Matches a node when any of its attribute names equals the stored class name. The comparison
 * ignores case when the specificity argument is 2 and uses MessageFormatter.equalsOrdinal
 * otherwise. Every instance reports the same specificity of (0, 1, 0), and formats itself as a dot
 * followed by the escaped name.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class ClassSelector2 extends AbstractTokenBase {

	ClassSelector2(String className) {
		StringUtil.checkNotEmpty(className);

		this.className = className;
	}

	@Override
	final boolean matches(XmlNode document, int specificity) {
		String[] names = document.getAttributeNames();
		// A node with no attribute names can never match, so the loop is skipped.
		if (names.length == 0)
			return false;

		for (String name : names) {
			if (specificity == 2) {
				if (StringUtil.equalsIgnoreCase(name, this.className))
					return true;
			} else {
				if (MessageFormatter.equalsOrdinal(name, this.className))
					return true;
			}
		}

		return false;
	}

	@Override
	final InlineVersion getSpecificity() {
		return SPECIFICITY;
	}

	@Override
	final String format(boolean pretty) {
		return new StringBuilder(".").append(NodeUtils.escapeIdentifier(this.className)).toString();
	}

	final String getClassName() {
		return this.className;
	}

	@Override
	protected final String describeInternal() {
		return this.className;
	}

	private String className;
	private static InlineVersion SPECIFICITY = new InlineVersion(0, 1, 0);

}
