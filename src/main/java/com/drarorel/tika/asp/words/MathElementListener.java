package com.drarorel.tika.asp.words;

/**
 * Callbacks around a math element. AbstractMathParser.finishMath invokes endElement with its
 * builder.
 */
abstract class MathElementListener {
	abstract void beginElement(Element2 inputContext) throws Exception;

	abstract void endElement(Element2 inputContext) throws Exception;
}
