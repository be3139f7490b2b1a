/*
 * Base class for parsed CSS rules, holding a type code that callers switch on before casting to
 * the concrete rule class.
 */
package com.drarorel.tika.asp.words;

abstract class CssRule {
	protected CssRule(int type) {
		this.type = type;
	}
	private int type;

	/**
	 * 规则类型
	 * */
	final int getType() {
		return this.type;
	}
}
