/*
 * A fixed CSS value of type 7 holding a comma, serialized as a single ",".
 */
package com.drarorel.tika.asp.words;

final class CommaSeparator extends CssValue {
	CommaSeparator() {
		super(7, ",");
	}
	
	//#region CssValue Overrides
	
	@Override
	final void appendTo(StringBuilder sb) {
		com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, ",");
	}
	
	//#endregion
}
