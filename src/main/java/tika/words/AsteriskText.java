/*
 * Container element that never matches text at any position and takes every dispatched element as
 * a child. Its text is its children's text wrapped in asterisks.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class AsteriskText extends ElementContainer {

	@Override
	final boolean matchesAt(String text, int index) {
		return false;
	}

	@Override
	final boolean dispatch(Element3 element) {
		isActive();
		addChild(element);
		return true;
	}

	@Override
	final byte getType() {
		return 3;
	}

	@Override
	final int getWidth() {
		return 1;
	}

	@Override
	final String getText() {
		// For example, child text "bold" yields "*bold*".
		return MessageFormatter.format("{0}{1}{2}", "*", super.getText(), "*");
	}
}
