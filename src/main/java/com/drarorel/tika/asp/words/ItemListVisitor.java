package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Subpath;

/**
 * Collects curve segments into a single subpath of the second bucket.
 */
final class ItemListVisitor extends ShapeBucketSet
{
	/**
	 * Initializes a new instance of the {@link ItemListVisitor} type.
	 */
	ItemListVisitor()
	{
		initialize();
	}

	/**
	 * Creates the subpath and adds it to the second bucket.
	 */
	private void initialize()
	{
		this.list = new Subpath();

		NodeUtils.addItem(getSecondBucket().getGeometry().getSubpaths(), this.list);
	}

	@Override
	final void handleRecordWithCount(int operatorTypeId, CurveSegment data, int count)
	{
		switch (operatorTypeId)
		{
			case 0:
				// Only records among the first two or the last three are kept.
				if (this.index < 2 || this.index >= count - 1 - 2)
					NodeUtils.addItem(this.list.getSegments(), data.copy());
				break;
			case 1:
				// Type-1 records are inserted at half the subpath's count; e.g. a count of 5
				// places the copy at position 2.
				this.list.getSegments().add(this.list.getCount() / 2, data.copy());
				break;
		}

		// Every record advances the index, including dropped ones and other types, so the
		// first-two/last-three window counts the whole stream.
		index++;
	}

	private Subpath list;
	private int index;
}
