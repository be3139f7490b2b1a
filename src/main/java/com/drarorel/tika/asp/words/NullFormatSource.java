package com.drarorel.tika.asp.words;

/**
 * Format source without a source node; its applier sets "no proofing" on the inline nodes.
 */
final class NullFormatSource implements FieldSource
{
	/**
	 * Private, so all users share INSTANCE.
	 */
	private NullFormatSource()
	{
	}

	@Override
	public final Inline getSourceNode()
	{
		// This source never has a node.
		return null;
	}
	
	@Override
	public final FieldFormatApplier getFormatApplier()
	{
		return NoProofingApplier.INSTANCE;
	}
	
	static NullFormatSource INSTANCE = new NullFormatSource();
}
