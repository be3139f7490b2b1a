/*
 * Holds two packed numbers as an X and Y pair, with a formatted text form.
 */
package tika.words;

final class PackedPair
{
    private PackedNumber x;
    private PackedNumber y;

    PackedPair(PackedNumber ncSpr, PackedNumber Spr)
    {
        x = ncSpr;
        y = Spr;
    }

    final PackedNumber getX()
    {
        return x;
    }

    final PackedNumber getY()
    {
        return y;
    }

    @Override
    public final String toString()
    {
        // Throws NullPointerException if either number is null.
        return tika.words.internal.MessageFormatter.format("X:{0}, Y:{1}", x.toString(),
                         y.toString());
    }
}
