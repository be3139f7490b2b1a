/*
 * An item list of numbers, where each item is paired by index with a format from the formats list.
 * Item 0 supplies the cell's value, text, scale and blank test.
 */
package tika.words;

import java.util.ArrayList;

class MultiFormatCell extends ItemList
{
	private ArrayList<NumberFormatInfo> formats;

	MultiFormatCell(int anchor, ArrayList<NumberFormatInfo> formats)
	{
		super(anchor, 4);
		this.formats = formats;
	}
	@Override
	final DataPoint slice(int subIndex)
	{
		// A negative index, an index past the end or a null item gives a plain node with item 0's
		// value. For example, slice(5) on two items gives that node.
		if (subIndex < 0 || subIndex >= getItems().size() || getItems().get(subIndex) == null)
		{
			double value = getValue();
			return new NumericValueNode(getIndex(), value);
		}
		return new FormattedNumber2(getIndex(), (double)getItems().get(subIndex), this.getFormatCodeAt(subIndex));
	}
	final void setFormats(ArrayList<NumberFormatInfo> value)
	{
		formats = value;
	}
	final String getFormatCodeAt(int subIndex)
	{
		String fmt = null;
		// If formats is null or shorter than the index, the format code is null.
		if (formats != null && formats.size() > subIndex)
		{
			fmt = formats.get(subIndex).getFormatCode();
		}
		return fmt;
	}
	@Override
	final String getText()
	{
		double value = getValue();
		String fmt = getFormatCodeAt(0);
		return FormattedNumber2.formatValue(value, 1.0, fmt);
	}
	@Override
	final float getScale()
	{
		double value = getValue();
		return (float)value;
	}
	@Override
	final double getValue()
	{
		// A null first item counts as 0.0.
		return getItems().get(0) != null ? (double)getItems().get(0) : 0.0;
	}

	@Override
	final boolean isBlank()
	{
		return ChartRenderUtil.isTimeFormat(getFormatCodeAt(0));
	}

}
