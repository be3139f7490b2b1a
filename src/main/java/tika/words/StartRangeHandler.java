/*
 * Passes each record's reader and bits to the range table's readStart, so the table parses the
 * range start from the stream; size is not used.
 */
package tika.words;

import tika.words.internal.StreamReader;

/// <summary>
/// Reads an editable range start into the range table.
/// </summary>
final class StartRangeHandler implements CellWriter2
{
    public StartRangeHandler(EditableRangeTable table)
    {
        this.target = table;
    }

    @Override
    public final void accept(StreamReader reader, int bits, int size) throws Exception
    {
        target.readStart(reader, bits);
    }

    private EditableRangeTable target;
}
