/*
 * Holds children in a container that never matches input text by itself and takes every child
 * offered, rendering their combined text wrapped in double tildes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

// Strikethrough run, rendered with ~~ around its text
final class MarkedText extends MarkdownContainerNode {

	MarkedText()
	{

	}

	@Override
	final boolean matches(String s, int position) {
		return false;
	}

	@Override
	final boolean accepts(MarkdownNode node)
	{
		isEnabled();
		this.appendChild(node);
		return true;
	}


	@Override
	final byte getType() {
		return 5;
	}

	@Override
	final int getKind() {
		return 1;
	}

	@Override
	final String getText()
	{
		// For a child text of "gone" this yields "~~gone~~".
		return MessageFormatter.format("{0}{1}{2}",new Object[]{"~~",super.getText(),"~~"});
	}
}
