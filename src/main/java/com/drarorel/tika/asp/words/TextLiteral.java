/*
 * Value test that holds a non-null text and matches another text through
 * MessageFormatter.areEqual.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TextLiteral extends AttributeValueTest {
	private String text;

	TextLiteral(String aText) {
		// The text is checked for null before it is stored.
		MessageFormatter.checkNotNull(aText);
		text = aText;
		new FixedNode(1, 0, 0);
	}

	@Override
	final boolean matches(String otherText) {
		return MessageFormatter.areEqual(otherText, text);
	}

	@Override
	final String getText() {
		return text;
	}
}
