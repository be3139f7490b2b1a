/*
 * Presents a Container element to an ElementVisitor2 as a row, wrapping each child in a TableCell3
 * that carries the nested flag. Its left and top positions subtract a span that FieldRun computes
 * once and caches, then divide by 1000.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class GroupWrapper extends ShapeLayout5
{
	GroupWrapper(Cursor cursor)
	{
		super(cursor);
	}
	
	GroupWrapper(Cursor cursor, boolean nested)
	{
		this(cursor);
		this.nested = nested;
	}

	final @Override void accept(ElementVisitor2 visitor) throws Exception
	{
		boolean hasWidth = ((Container) element).getHeight() > 0;

		visitor.enterRow(this);

		if (!hasWidth)
		{
			// With zero height and hidden owner properties the children are skipped, but leaveRow
			// still runs so every enterRow stays paired.
			if (((OwnerEntity) ((Container) element).getOwner()).getProperties().isHidden())
			{
				visitor.leaveRow(this);

				return;
			}
		}

		ElementIterator iterator = ElementIterator.create(((Container) element));
		while (iterator.moveNext())
		{
			TableCell3 cell = new TableCell3((ResizableEntity) iterator.getCurrent(), nested);

			cell.accept(visitor);
		}

		visitor.leaveRow(this);
	}

	final @Override float getLeft() throws Exception
	{
		// Casting the packed span to int keeps its low half; position 5000 minus a span of 1000
		// gives 4.0.
		int left = ((Container) element).getLeftPosition() - (int) computeMetrics();

		return left / 1000.0f;
	}

	final @Override float getTop() throws Exception
	{
		long result = computeMetrics();

		int top = ((Container) element).getTopPosition() - (int) (result >> 32);

		top += ((Container) element).getVerticalOffset();

		return top / 1000.0f;
	}

	private long computeMetrics() throws Exception
	{
		// Integer.MIN_VALUE in the low half marks the metrics as not yet computed.
		if ((int) cachedMetrics == Integer.MIN_VALUE)
		{
			cachedMetrics = FieldRun.getSpan(((Container) element));
		}

		return cachedMetrics;
	}

	private long cachedMetrics = CollectionUtil.packInts(Integer.MIN_VALUE, Integer.MIN_VALUE);
	private boolean nested;
}
