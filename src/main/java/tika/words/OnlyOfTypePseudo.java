package tika.words;

final class OnlyOfTypePseudo extends SelectorBase
{
	@Override
	final boolean matches(XmlNode xmlNode, int depth)
	{
		// A node with no getNext() result never matches.
		if (xmlNode.getNext() == null)
		{
			return false;
		}

		//search the siblings on both sides for one with the same qualified name;
		//can terminate as soon as one is found.
		XmlNode previous, current = xmlNode;

		// First direction: follow getOwner() until null, failing on any node with the same prefix
		// and value text.
		while ((previous = current.getOwner()) != null)
		{
			current = previous;

			if (tika.words.internal.MessageFormatter.equal(current.getPrefix(), xmlNode.getPrefix()) && tika.words.internal.MessageFormatter.equal(current.getValueText(), xmlNode.getValueText()))
				return false;
		}

		current = xmlNode;

		// Then the other direction through getRoot(), starting again from the node itself.
		while ((previous = current.getRoot()) != null)
		{
			current = previous;

			if (tika.words.internal.MessageFormatter.equal(current.getPrefix(), xmlNode.getPrefix()) && tika.words.internal.MessageFormatter.equal(current.getValueText(), xmlNode.getValueText()))
				return false;
		}

		return true;
	}

	@Override
	final String toSuffix(boolean evaluize)
	{
		return ":only-of-type";
	}

	@Override
	protected final String getName()
	{
		return "only-of-type";
	}
}
