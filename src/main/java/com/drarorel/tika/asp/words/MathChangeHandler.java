/*
 * For each queued pair of OfficeMath nodes, passes a formatted description of the pair to
 * TextEscaper.checkName, then calls NodeUtils.markReplaced with the owning compare context when
 * the two texts differ.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * 数学公式对象更改
 */
final class MathChangeHandler extends NodePairQueue
{
	/**
	 * 更改属主
	 */
	private CompareContext owner;
			
	MathChangeHandler(CompareContext owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected final void processPair(Node startNode, Node finishNode) throws Exception
	{
		// Both nodes must be OfficeMath; any other node type throws ClassCastException here.
		OfficeMath officeMath1 = (OfficeMath)startNode;
	    OfficeMath officeMath2 = (OfficeMath)finishNode;

	    TextEscaper.checkName(MessageFormatter.format(
	    		"\n{{OfficeMath}} '{0}' -> '{1}'",
	    		officeMath1, 
	    		officeMath2));

	    if (!MessageFormatter.areEqual(officeMath1.getText(), officeMath2.getText()))
	    {
	    	NodeUtils.markReplaced(officeMath1, officeMath2, this.owner);
	    }
	}
}
