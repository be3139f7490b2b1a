/*
 * Takes entry pos of the range table's ends list, which must be an EditableRangeEnd or the cast
 * fails, and passes it to the loader's content reader for insertion.
 */
package tika.words;

/// <summary>
/// Inserts the range end at the specified index into the content being read.
/// </summary>
final class EndRangeInserter extends PositionedReader 
{
    @Override
    protected final void process(DocumentLoader loader, int pos)
    {
        EditableRangeEnd node = (EditableRangeEnd) loader.getRangeTable().getEnds().get(pos);
        loader.getContentReader().insertRangeEnd(node);
    }
}
