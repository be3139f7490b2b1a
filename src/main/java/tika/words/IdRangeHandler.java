/*
 * Records a placeholder range end in the table keyed by the bits argument; reader and size are not
 * used, so accept never reads anything from the stream.
 */
package tika.words;

import tika.words.internal.StreamReader;

/// <summary>
/// Adds a range end that has no corresponding range start.
/// </summary>
final class IdRangeHandler implements CellWriter2
{
    public IdRangeHandler(EditableRangeTable table)
    {
        this.target = table;
    }

    @Override
    public final void accept(StreamReader reader, int bits, int size)
    {
        target.addPlaceholderEnd(bits);
    }

    private EditableRangeTable target;
}
