/*
 * Represents a pseudo selector by a numeric type and a name; it matches every node at any depth,
 * allows an empty match and reports one shared specificity of (0, 0, 1).
 */
package tika.words;

import tika.words.internal.StringUtil;

final class PseudoSelector extends AbstractTokenBase {
	private static InlineVersion specificity = new InlineVersion(0, 0, 1);
	private int type;
	private String name;

	PseudoSelector(int type, String name) {
		StringUtil.requireNonNull(name);
		this.type = type;
		this.name = name;
	}

	@Override
	final boolean matches(XmlNode node, int depth) {
		return true;
	}

	@Override
	final int getType() {
		return type;
	}

	@Override
	final InlineVersion getSpecificity() {
		return specificity;
	}

	@Override
	final String toCssString(boolean justCompact) {
		boolean needsColon = false;
		switch (type) {
		case 1: {
			needsColon = true;
			break;
		}
		case 2: {
			needsColon = true;
			break;
		}
		case 3:
		case 4: {
			needsColon = true;
			break;
		}
		default: {
			needsColon = false;
		}
		}
		// Only compact output for types 1 to 4 gets a single colon; every other case uses two, so
		// type 2 named "first" prints ":first" compactly and "::first" otherwise.
		String colons = !(justCompact && needsColon) ? "::" : ":";
		return colons + name;
	}

	@Override
	final boolean allowsEmptyMatch() {
		return true;
	}

	@Override
	protected final String getName() {
		return name;
	}
}
