package com.drarorel.tika.asp.words;

/**
 * One combinator step in a SelectorChain. Subclasses supply its CSS text and key text.
 */
abstract class SelectorPart {

	//region Construction
	
	protected SelectorPart(Selector sl) {
		this.selector = sl;
	}
	
	//endregion
	
	
	//region API
	
	abstract String toCss(boolean compact);

	abstract String buildKey();
	
	//endregion
	
	
	//region Properties
	
	final Selector getSelector() {
		return selector;
	}
	
	//endregion

	
	//region Fields
	
	private Selector selector;

	//endregion
}
