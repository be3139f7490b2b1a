/*
 * Works like nth-child but counts positions from the last child of the node returned by getNext,
 * and tests that zero-based position with an NthFormula.
 */
package tika.words;

final class NthLastChildPseudo extends SelectorBase
{
	NthLastChildPseudo(NthFormula formula)
	{
		this.formula = formula;
	}
	private NthFormula formula;

	@Override
	final boolean matches(XmlNode xmlNode, int depth)
	{
		XmlNode parent;

		if ((parent = xmlNode.getNext()) == null)
		{
			return false;
		}

		XmlNode[] childNodes = parent.getChildren();

		int i, count = childNodes.length;

		for (i = 0; i < count; i++)
		{
			// With four children, i = 0 checks the last one. A node at array index 2 is reached at
			// i = 1, so matchesIndex gets 1.
			if (childNodes[count - i - 1] == xmlNode)
			{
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
		builder.append("nth-last-child(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}

	@Override
	protected final String getName()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("nth-last-child(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}
}
