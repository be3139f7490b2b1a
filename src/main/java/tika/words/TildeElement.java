/*
 * An element container that accepts every dispatched child, never matches text itself, and renders
 * its content wrapped in double tildes.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class TildeElement extends ElementContainer {
	@Override
	final boolean dispatch(Element3 element3) {
		isActive();
		addChild(element3);
		return true;
	}

	@Override
	final boolean matchesAt(String aText, int position) {
		return false;
	}

	@Override
	final String getText() {
		// Example: children rendering "x" give "~~x~~".
		return MessageFormatter.format("{0}{1}{2}", new Object[]{"~~", super.getText(), "~~"});
	}

	@Override
	final int getWidth() {
		return 1;
	}

	@Override
	final byte getType() {
		return 5;
	}
}
