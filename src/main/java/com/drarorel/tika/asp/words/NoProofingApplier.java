package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Sets the "no proofing" format on every inline node of a range.
 */
final class NoProofingApplier implements FieldFormatApplier
{
	private NoProofingApplier()
	{
	}
	
	@Override
	public final void apply(CursorRange range) throws Exception
	{
		for (Node node : range)
		{
			// Nodes that castTo does not turn into an Inline come back null and are skipped.
			Inline inline = NodeUtils.castTo(node,Inline.class);
			if (inline != null)
				inline.getFont().setNoProofing(true);
		}
	}
	
	static NoProofingApplier INSTANCE = new NoProofingApplier();
}
