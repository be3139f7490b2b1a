/*
 * Finds, by checking every pair, which points of two WrapPoints lists lie closest together; the
 * constructor runs the search once, and the getters report it along with two offsets that are only
 * stored.
 */
package tika.words;

import tika.words.internal.CommonUtils;

final class ClosestPairFinder
{
	ClosestPairFinder(WrapPoints pointsA, WrapPoints pointsB, int offsetA, int offsetB)
	{
		this.offsetA = offsetA;
		this.offsetB = offsetB;

		findClosestPair(pointsA, pointsB);
	}
	
	private void findClosestPair(WrapPoints pointsA, WrapPoints pointsB)
	{
		float distance;

		for (int i = 0; i < pointsA.size(); i++)
			for (int j = 0; j < pointsB.size(); j++)
				if ((distance = 
					CommonUtils.distance(pointsA.get(i).getCoords(), pointsB.get(j).getCoords())) < minDistance)
				{
					minDistance = distance;
					indexA = i;
					indexB = j;
				}
	}

	final float getMinDistance()
	{
		return minDistance;
	}

	final int getIndexA()
	{
		return indexA;
	}

	final int getIndexB()
	{
		return indexB;
	}

	final int getOffsetA()
	{
		return offsetA;
	}

	final int getOffsetB()
	{
		return offsetB;
	}

	private float minDistance = Float.MAX_VALUE;

	private int indexA, indexB;

	private int offsetA, offsetB;
}
