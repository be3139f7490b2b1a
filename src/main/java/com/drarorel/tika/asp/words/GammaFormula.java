/*
 * Transform at level 7 that writes itself as an empty "<prefix>:gamma" element; getParentContext
 * hands back a new GammaFormula on each call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class GammaFormula extends TransformBase {
	
	@Override
	public final ElementContext getParentContext() {
		return new GammaFormula();
	}
	
	@Override
	public final void writeAttribute(String prefix, XmlWriter writer) {
		writer.writeEmptyElement(MessageFormatter.format("{0}:gamma", prefix));
	}
	
	@Override
	public final int getLevel() {
		return 7;
	}

}
