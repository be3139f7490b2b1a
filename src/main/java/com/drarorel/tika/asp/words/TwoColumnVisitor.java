package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Subpath;

/**
 * Splits line path values into two paths placed in the second and the fourth bucket.
 */
final class TwoColumnVisitor extends ShapeBucketSet
{
	/**
	 * Initializes a new instance of the {@link TwoColumnVisitor} type.
	 */
	TwoColumnVisitor()
	{
		initialize();
	}

	/**
	 * Creates both line paths and adds them to their buckets.
	 */
	private void initialize()
	{
		// The path held in "second" goes to the second bucket and "first" goes to the fourth.
		this.second = new LinePath();

		Subpath firstPath = new Subpath();
		NodeUtils.addItem(firstPath.getSegments(), this.second);

		NodeUtils.addItem(getSecondBucket().getGeometry().getSubpaths(), firstPath);

		this.first = new LinePath();

		Subpath thirdPath = new Subpath();
		NodeUtils.addItem(thirdPath.getSegments(), this.first);

		NodeUtils.addItem(getFourthBucket().getGeometry().getSubpaths(), thirdPath);
	}

	@Override
	final void handleSimpleRecord(int operatorTypeId, LinePath list)
	{
		switch (operatorTypeId)
		{
			case 0:
				// A type-0 record needs at least six values. Value 5 starts the first path and
				// ends the second.
				this.first.getValues().add(list.getValues().get(5));

				this.first.getValues().add(list.getValues().get(0));
				this.first.getValues().add(list.getValues().get(1));

				this.second.getValues().add(list.getValues().get(3));
				this.second.getValues().add(list.getValues().get(4));
				this.second.getValues().add(list.getValues().get(5));
				break;
			case 1:
				// A type-1 record adds its value at index 1 to both paths; any other type adds
				// nothing.
				this.first.getValues().add(list.getValues().get(1));
				this.second.getValues().add(list.getValues().get(1));
				break;
		}
	}

	private LinePath first;
	private LinePath second;
}
