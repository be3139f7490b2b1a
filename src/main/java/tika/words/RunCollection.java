package tika.words;

import java.util.ArrayList;

/** A collection of Run nodes. */
public class RunCollection extends NodeCollection<Run>
{
	/** Creates a new collection. */
	RunCollection(CompositeNode parent)
	{
		// Collects children whose node type matches the value returned by Run.getNodeType.
		super(parent, 21, false);
	}

	/** Gets the Run by index. */
	@Override
	public Run get(int index)
	{
		return super.get(index);
	}

	/** Copies all Run nodes to the new array. */
	@Override
	public Run[] toArray()
	{
		// Builds a fresh array, so later changes to the parent do not show in it.
		ArrayList tmpTempList = toList();
		return (Run[]) tmpTempList.toArray(new Run[0]);
	}
}
