/*
 * Pseudo-class written as only-child. Its match test follows node links and does not count
 * children.
 */
package tika.words;

final class OnlyChildPseudo extends SelectorBase
{
	@Override
	final boolean matches(XmlNode xmlNode, int depth)
	{
		XmlNode parent = xmlNode.getNext();

		if (parent == null)
		{
			return false;
		}

		XmlNode prev = parent.getPrevious();

		// True only when getNext gives a node whose getPrevious is non-null and that previous node
		// has no getRoot link.
		if (prev != null && prev.getRoot() == null)
		{
			return true;
		}

		return false;
	}

	@Override
	final String toSuffix(boolean evaluize)
	{
		return ":only-child";
	}

	@Override
	protected final String getName()
	{
		return "only-child";
	}
}
