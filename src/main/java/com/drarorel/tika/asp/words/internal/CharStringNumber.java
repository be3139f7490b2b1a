/*
 * A token holding a literal integer, which pushes that value onto the context's operand stack when
 * executed.
 */
package com.drarorel.tika.asp.words.internal;

final class CharStringNumber extends CharStringToken {
	public CharStringNumber(int value) {
		this.value = value;
	}

	@Override
	public final void execute(CharStringContext context) {
		context.push(value);
	}

	private int value;
}
