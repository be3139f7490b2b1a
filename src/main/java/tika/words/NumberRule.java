/*
 * Turns a match of the number pattern into a NumberToken, which carries the same type code 2 that
 * the rule registers.
 */
package tika.words;

final class NumberRule extends AnchoredPatternRule
{
	NumberRule()
	{
		super(2, CssPatterns.numPattern);
	}

	@Override
	protected final Token createToken(tika.words.internal.RegexMatcher matcher)
	{
		double value;
		value = tika.words.internal.NumberParser.parseDouble(matcher.getValue());

		// A text that parses to NaN yields no token.
		if (!Double.isNaN(value))
		{
			return new NumberToken(matcher.getValue(), value);
		}

		return null;
	}
}
