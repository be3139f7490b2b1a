/*
 * Visits active nodes under a scope until it sees the first terminal node. From then on canVisit
 * refuses every node. setFlagged raises a flag that isFlagged reports, and visitNode clears it
 * after visiting the children, so the flag is only observable while those children are being
 * visited.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

class FlaggingVisitor extends Visitor
{
	FlaggingVisitor(Scope rootNode)
	{
		super(rootNode);
	}

	@Override
	protected final boolean canVisit(Node node, Environment context)
	{
		// m_abort is never cleared, so once an instance has seen a terminal node it visits nothing
		// more.
		if (!m_abort)
		{
			if (node.isActive())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected final void onVisit(Node node)
	{
		// A node that ends its statement (a terminal node) ends the visit.
		if (node.isTerminal())
		{
			m_abort = true;
		}
	}

	@Override
	protected final int visitNode(SerializationSink target, Scope item, Map language, Environment context) throws Exception
	{
		visitChildren(target, language, context);
		// The flag is cleared only after the children are done, so a flag they raise lasts to the
		// end of this scope.
		m_flagged = false;
		return 0;
	}

	final void setFlagged()
	{
		m_flagged = true;
	}

	final boolean isFlagged()
	{
		return m_flagged;
	}

	private boolean m_flagged;
	private boolean m_abort;
}
