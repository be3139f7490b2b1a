/*
 * Tracks math objects as start and end events to find, for each type-20 object, how many type-8
 * children it holds directly, keeping the largest count. When a type-19 object ends, that maximum
 * becomes its count, and in collecting mode each recorded type-20 object is padded with empty runs
 * to reach it. Calls must arrive in matching start/end order, because state, depth and runCount
 * are shared between both visit methods.
 */
package tika.words;

import tika.words.internal.CountMap;

final class MathNestingFixer 
{
	MathNestingFixer(boolean isEquationGroups, DocumentBase document)
	{
		this.document = document;
		this.collecting = isEquationGroups;
		if (collecting)
			collected = new CountMap<>();
	}

	/**
	 * 0 outside a type-20 object, 1 inside one, 2 inside one of its type-8 children.
	 */
	private int state = 0;
	private int depth;
	private int runCount;
	private int maxDepth;
	private boolean collecting;
	private CountMap<OfficeMath> collected;
	private DocumentBase document;
	
	static boolean isGroupOrRun(OfficeMath child)
	{
		switch (child.getMathObject().getMathObjectType())
		{
		case 20:
		case 8:
			return true;
		}
		return false;
	}

	final int visitOfficeMathStart(OfficeMath child)
	{
		switch (state)
		{
		case 0:
			if (child.getMathObject().getMathObjectType() == 20)
			{
				state = 1;
				depth = 0;
			}
			break;
		case 1:
			if (child.getMathObject().getMathObjectType() == 8)
			{
				depth++;
				// runCount tracks nested type-8 objects, so a type 8 inside another does not raise
				// depth; two sibling runs give depth 2.
				runCount = 1;
				state = 2;
			}
			break;
		case 2:
			if (child.getMathObject().getMathObjectType() == 8)
				runCount++;
			break;
		default:
			throw new IllegalStateException("Please report exception");
		}
		return 0;
	}
	
	final int visitOfficeMathEnd(OfficeMath child) throws Exception
	{
		switch (state)
		{
		case 0:
			if (child.getMathObject().getMathObjectType() == 19)
			{
				((MathContainer2) child.getMathObject()).getProperties().setCount(maxDepth);
				if (this.collecting)
					padWithEmptyRuns();
			}
			break;
		case 1:
			if (child.getMathObject().getMathObjectType() == 20)
			{
				state = 0;
				if (maxDepth < depth)
					maxDepth = depth;
				if (collecting)
					collected.add(child, depth);
			}
			break;
		case 2:
			if (child.getMathObject().getMathObjectType() == 8)
			{
				--runCount;
				if (runCount == 0)
					state = 1;
			}
			break;
		default:
			throw new IllegalStateException("Please report exception");
		}
		return 0;
	}
	

	// Prepends empty runs so every collected group reaches the maximum depth.
	private void padWithEmptyRuns() throws Exception
	{
		CountMap.Cursor cursor = collected.getCursor();
		while (cursor.moveNext())
		{
			OfficeMath officeMath = (OfficeMath) cursor.getKey();
			// For example, maxDepth 3 and a recorded count of 1 give two prepended empty runs.
			int deficit = maxDepth - cursor.getCount();
			for (int i = 0; i < deficit; i++)
			{
				officeMath.getMathObject().getMathObjectType();
				MathRun empty = new MathRun(8);
				officeMath.prependChild(new OfficeMath(document, empty));
			}
		}
	}
	
}
