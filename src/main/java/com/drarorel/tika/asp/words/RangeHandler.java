/*
 * Fills the first ranges of both sets with fixed record positions, using the arrays the superclass
 * constructor already created; second ranges stay null, so records are only appended.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;

final class RangeHandler extends DualRangeHandler
{
	RangeHandler()
	{
		this.firstRanges[0] = new IntList2(new int[]{13, 14, 16, 17, 18, 19, 20});
		this.firstRanges[1] = new IntList2(new int[]{21, 22, 24, 25, 26, 27, 28});
	}
}
