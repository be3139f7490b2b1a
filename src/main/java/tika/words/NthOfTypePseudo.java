/*
 * Matches a node by how many earlier siblings share its prefix and value text, and tests that
 * zero-based count with an NthFormula.
 */
package tika.words;

final class NthOfTypePseudo extends SelectorBase
{
	NthOfTypePseudo(NthFormula formula)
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

		// Counts only siblings of the same type before the node, so the first of its type gets 0.
		int counter = 0;

		int i, count = childNodes.length;

		for (i = 0; i < count; i++)
		{
			// With children [a, b, a, a], the last a is reached after counting two earlier a
			// nodes, so matchesIndex gets 2.
			if (childNodes[i] == xmlNode)
			{
				return this.formula.matchesIndex(counter);
			}
			// Both the prefix and the value text must match for a sibling to be counted.
			if (tika.words.internal.MessageFormatter.equal(childNodes[i].getPrefix(), xmlNode.getPrefix()) && tika.words.internal.MessageFormatter.equal(childNodes[i].getValueText(), xmlNode.getValueText()))
			{
				counter++;
			}
		}

		return false;
	}

	@Override
	final String toSuffix(boolean evaluize)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(":");
		builder.append("nth-of-type(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}

	@Override
	protected final String getName()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("nth-of-type(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}
}
