package tika.words;

final class MathBlockStart extends MathObjectBase
{

	/**
	 * Not compound, so isInlineNode rejects it. The flag is kept in a field, outside the property
	 * collection.
	 */
	@Override final int getMathObjectType() { return 20; }
	@Override final boolean isCompound() { return false; }

	final boolean isFlagged()
	{
		return flagged;
	}

	final void setFlagged(boolean isFlagged)
	{
		flagged = isFlagged;
	}
	
	private boolean flagged;
}
