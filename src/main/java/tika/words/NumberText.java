/*
 * Keeps a number as text, from a formatted double or a string, and evaluates that text to a double
 * through a SizeParser.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class NumberText {

	private String text;
	
	NumberText(double value) {
		text = NumberParser.format(value);
	}
	
	NumberText(String value) {
		// Inputs failing isNotEmpty are stored as "0".
		if (!StringUtil.isNotEmpty(value)) text = "0";
		else text = value;
	}
	
	private double evaluate(SizeParser parser)
	{
		return NodeUtils.evaluate(text, parser);
	}

	final double toDouble(SizeParser parser) {
		return CollectionUtil.normalize(evaluate(parser));
	}

	final String getText() {
		return text;
	}

}
