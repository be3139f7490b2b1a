/*
 * Gathers curve segments into a single subpath attached to the third bucket. ShapeBucketSet hands
 * over each record with its operator type, and a running position counter picks which type 0
 * records are kept and where they go; each kept segment is stored as data.copy().
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Subpath;

/**
 * Collects the curve segments of a can shape (type 22) into one subpath of the third bucket: the
 * first two segments and the seventh and eighth of the first shape node, and every segment of the
 * second.
 */
final class NodeListCollector extends ShapeBucketSet
{
	NodeListCollector()
	{
		initialize();
	}

	@Override
	final void handleRecordWithCount(int operatorTypeId, CurveSegment data, int count)
	{
		// The position advances on every record, so the order of the records decides which ones are
		// kept and where they go.
		switch (operatorTypeId)
		{
			case 0:
				switch (this.position)
				{
					case 0:
					case 1:
						NodeUtils.addItem(this.list.getSegments(), data.copy());
						break;
					case 6:
					case 7:
						// Inserted at index 0 and then 1, ahead of the segments kept at positions
						// 0 and 1.
						this.list.getSegments().add(this.position - 6, data.copy());
						break;
					default:
						break;
				}
				break;
			case 1:
				NodeUtils.addItem(this.list.getSegments(), data.copy());
				break;
			default:
				break;
		}

		// The counter also advances on type 1 and other records, so those shift which type 0
		// records land on positions 6 and 7. Example: type 0 records at positions 0, 1, 6 and 7
		// leave the list ordered 6, 7, 0, 1.
		this.position++;
	}

	/**
	 * The subpath is attached to the third bucket at construction, so segments added later belong
	 * to that bucket's shape.
	 */
	private void initialize()
	{
		this.list = new Subpath();
		NodeUtils.addItem(getThirdBucket().getGeometry().getSubpaths(), this.list);
	}

	private Subpath list;
	private int position;
}
