/*
 * Takes entry pos of the range table's starts list, which must be an EditableRangeStart or the
 * cast fails, and passes it to the loader's content reader for insertion.
 */
package tika.words;

/// <summary>
/// Inserts the range start at the specified index into the content being read.
/// </summary>
final class StartRangeInserter extends PositionedReader 
{
    @Override
    protected final void process(DocumentLoader loader, int pos)
    {
        EditableRangeStart node = (EditableRangeStart) loader.getRangeTable().getStarts().get(pos);
        loader.getContentReader().insertRangeStart(node);
    }
}
