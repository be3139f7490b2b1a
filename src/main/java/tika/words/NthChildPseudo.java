/*
 * Matches a node by its zero-based position among the children of the node returned by getNext,
 * and tests that position with an NthFormula. Both text forms wrap the formula text in
 * nth-child().
 */
package tika.words;

final class NthChildPseudo extends SelectorBase
{
	NthChildPseudo(NthFormula formula)
	{
		this.formula = formula;
	}
	private NthFormula formula;

	@Override
	final boolean matches(XmlNode xmlNode, int depth)
	{
		XmlNode parent;

		// Without that node there are no siblings to count, so the selector fails.
		if ((parent = xmlNode.getNext()) == null)
		{
			return false;
		}

		XmlNode[] childNodes = parent.getChildren();

		int i, count = childNodes.length;

		for (i = 0; i < count; i++)
		{
			if (childNodes[i] == xmlNode)
			{
				// The index is zero-based, so the third child passes 2 to matchesIndex.
				return this.formula.matchesIndex(i);
			}
		}

		return false;
	}

	@Override
	final String toSuffix(boolean evaluize)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(":");
		builder.append("nth-child(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}

	@Override
	protected final String getName()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("nth-child(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}
}
