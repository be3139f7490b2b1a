/*
 * Implements a CSS class selector term. It matches a node by comparing the class name against the
 * names from the node's getAttributeNames, carries the class specificity 0,1,0, and prints itself
 * as a dot followed by the escaped name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

class ClassSelector extends AbstractTermBase
{

	//region Construction

	ClassSelector(String className) {
		// An empty class name is rejected at construction.
		StringUtil2.checkNotEmpty(className);
		this.className = className;
	}

	//endregion


	//region Overrides

	@Override
	final boolean matches(XmlNode node, int level) {
		String[] values = node.getAttributeNames();
		if (values.length == 0) {
			return false;
		} else {
			// Any equal name ends the search with true; an empty array or no match gives false.
			for (String s : values) {
				// Level 2 compares exactly, and every other level ignores case.
				if (level == 2) {
					if (MessageFormatter.areEqual(s, className)) {
						return true;
					}
				} else if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(s, className)) {
					return true;
				}
			}

			return false;
		}
	}

	@Override
	final Version getSpecificity() {
		// Counts as one class component, which sits in the middle position of the specificity.
		return SPECIFICITY;
	}

	@Override
	final String toCss(boolean compact) {
		// The name is escaped so that CSS-special characters stay literal.
		return new StringBuilder(".").append(CssEscaper.escapeIdentifier(className)).toString();
	}

	//endregion


	//region Properties

	final String getClassName() {
		return className;
	}

	//endregion


	//region Fields

	private String className;

	//endregion


	//region Implementation

	@Override
	protected final String buildKey() {
		// The key is the raw name, with no dot and no escaping.
		return className;
	}
	//endregion
	private static Version SPECIFICITY = new Version(0, 1, 0);
}
