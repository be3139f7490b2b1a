/*
 * Gathers copies of incoming curve and line records into one subpath, which the constructor
 * appends to the second bucket's geometry. Every curve record is copied, but a line record is
 * copied only when it is the second record seen. count tracks records of both kinds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.Subpath;

final class ElementCollector extends ShapeBucketSet
{
	ElementCollector()
	{
		initialize();
	}

	@Override
	final void handleRecordWithCount(int count, CurveSegment p, int type)
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.add(this.buffer.getSegments(), p.copy());
		this.count++;
	}

	@Override
	final void handleSimpleRecord(int count, LinePath p)
	{
		// only taken when exactly one record came before
		if (this.count == 1)
		{
			com.drarorel.tika.asp.words.internal.NodeUtils.add(this.buffer.getSegments(), p.copy());
		}
		this.count++;
	}

	private void initialize()
	{
		this.buffer = new Subpath();
		com.drarorel.tika.asp.words.internal.NodeUtils.add(getSecondBucket().getGeometry().getSubpaths(), this.buffer);
	}

	private Subpath buffer;

	private int count;
}
