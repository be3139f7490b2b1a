/*
 * Distributes a stream of path records over two Subpaths, which construction creates and attaches
 * to the second bucket's geometry. Every record, whatever its type id or element count, advances
 * one shared position counter that starts at 0. Subclasses must fill both firstRanges entries
 * before records arrive, because handle reads them without a null check.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathSegment;
import com.drarorel.tika.asp.words.internal.Subpath;

abstract class DualRangeHandler extends ShapeBucketSet
{
	protected IntList2[] firstRanges;
	protected IntList2[] secondRanges;

	private int position;
	private Subpath[] sets;

	protected DualRangeHandler()
	{
		this.initSets();
	}

	@Override
	final void handleSimpleRecord(int typeId, LinePath record)
	{
		this.handle(record);
	}

	@Override
	final void handleRecordWithCount(int typeId, CurveSegment record, int elementCount)
	{
		this.handle(record);
	}

	/**
	 * A copy goes to set i when the position is in firstRanges[i], appended at the end, or else
	 * when it is in secondRanges[i], compacted and inserted at index 0. Positions 5 then 6 in a
	 * second range therefore end up in the order 6, 5.
	 */
	private void handle(PathSegment record)
	{
		for (int i = 0; i < 2; i++)
		{
			if (this.firstRanges[i].contains(this.position))
			{
				NodeUtils.add(this.sets[i].getSegments(), record.copy());
			}
			else if (this.secondRanges[i] != null && this.secondRanges[i].contains(this.position))
			{
				PathSegment parsedRecord = record.copy();
				parsedRecord.compact();
				this.sets[i].getSegments().add(0, parsedRecord);
			}
		}

		this.position++;
	}

	private void initSets()
	{
		this.sets = new Subpath[2];

		for (int i = 0; i < this.sets.length; i++)
		{
			this.sets[i] = new Subpath();
			NodeUtils.add(this.getSecondBucket().getGeometry().getSubpaths(), this.sets[i]);
		}

		this.firstRanges = new IntList2[2];
		this.secondRanges = new IntList2[2];
	}
}
