/*
 * Wraps one int that writeBody writes to the given stream writer and getValue returns.
 */
package tika.words;

import tika.words.internal.StreamWriter;

final class IntValue2 implements ListEntry
{
    public IntValue2(int value)
    {
        this.value = value;
    }

    @Override
    public final void writeBody(StreamWriter rtfData) throws Exception
    {
        rtfData.writeInt(value);
    }

    final int getValue()
    {
        return value;
    }

    private int value;
}
