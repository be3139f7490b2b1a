/*
 * Token of type 3 that keeps the matched percent text along with its parsed number.
 */
package tika.words;

final class ParsedPercent extends Token
{
    ParsedPercent(String text, double value)
    {
        super(text, 3);
        this.value = value;
    }

    final double getParsedValue()
    {
        return value;
    }

    private double value;
}
