/*
 * Negation selector that matches a node exactly when its inner selector does not, and uses the
 * inner selector's specificity as its own.
 */
package tika.words;

final class NotPseudo extends SelectorBase
{
	NotPseudo(AbstractTokenBase innerSelector)
	{
		this.inner = innerSelector;
	}
	private AbstractTokenBase inner;

	@Override
	final boolean matches(XmlNode xmlNode, int depth)
	{
		if ((this.inner.matches(xmlNode, depth)) == false)
		{
			return true;
		}

		return false;
	}

	@Override
	final InlineVersion getSpecificity()
	{
		return this.inner.getSpecificity();
	}

	@Override
	final String toSuffix(boolean evaluize)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(":");
		builder.append("not(");
		builder.append(inner.toSuffix(evaluize));
		builder.append(")");

		return builder.toString();
	}

	@Override
	protected final String getName()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("not(");
		// Unlike toSuffix, the name has no leading colon and always renders the inner selector
		// with evaluize false.
		builder.append(inner.toSuffix(false));
		builder.append(")");

		return builder.toString();
	}
}
