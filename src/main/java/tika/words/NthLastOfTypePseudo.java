/*
 * Matches a node by how many later siblings share its prefix and value text, counting from the end
 * of the child array of the node returned by getNext. That count goes to the NthFormula.
 */
package tika.words;

final class NthLastOfTypePseudo extends SelectorBase
{
	NthLastOfTypePseudo(NthFormula formula)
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

		// Counts only siblings of the same type that come after the node, so the last of its type
		// gets 0.
		int counter = 0;

		int i, count = childNodes.length;

		for (i=0; i < count; i++)
		{
			// With children [a, a, b, a], the first a meets the last a and then b, so it is
			// reached with counter 1.
			if (childNodes[count - i - 1] == xmlNode)
			{
				return this.formula.matchesIndex(counter);
			}
			// Both the prefix and the value text must match for a sibling to count as the same
			// type.
			if (tika.words.internal.MessageFormatter.equal(childNodes[count - i - 1].getPrefix(), xmlNode.getPrefix()) && tika.words.internal.MessageFormatter.equal(childNodes[count - i - 1].getValueText(), xmlNode.getValueText()))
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
		builder.append("nth-last-of-type(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}

	@Override
	protected final String getName()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("nth-last-of-type(");
		builder.append(formula.getText());
		builder.append(")");

		return builder.toString();
	}
}
