package tika.words;

/**
 * An internal class for representing a recognized number.
 */
final class NumberToken extends Token
{
	NumberToken(String text, double value)
	{
		// Type code 2 is the same code NumberRule registers with.
		super(text, 2);

		this.number = value;
	}
	private double number;

	final double getNumber()
	{
		return number;
	}
}
