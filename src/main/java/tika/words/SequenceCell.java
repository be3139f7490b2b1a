/*
 * A category cell whose items are label strings and whose numeric value is its one-based index.
 */
package tika.words;

final class SequenceCell extends ItemList
{
	
	
	SequenceCell(int anchor)
	{
		super(anchor, 3);
	}
	@Override
	final DataPoint slice(int index)
	{
		if (index < 0 || index >= getItems().size() || getItems().get(index) == null)
		{
			// A missing label falls back to the number index + 1; for example, index 4 gives 5.
			return new NumericValueNode(getIndex(), getIndex() + 1);
		}
		return new IndexedLabel(getIndex(), (String)getItems().get(index));
	}
	@Override
	final String getText()
	{
		return (String)getItems().get(0);
	}
	@Override
	final float getScale()
	{
		SequenceCell self = this;
		return getIndex() + 1;
	}

	@Override
	final boolean isBlank()
	{
		return false;
	}
	@Override
	final double getValue()
	{
		return getIndex() + 1;
	}

}
