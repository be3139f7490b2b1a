/*
 * Pseudo-class serialized as :root that matches an element whose getPrefix() equals html; the
 * flags argument is not used.
 */
package tika.words;

final class RootPseudoClass extends SelectorBase
{
	@Override
	final boolean matches(XmlNode element, int matchFlags)
	{
		return "html".equals(element.getPrefix());
	}

	@Override
	final String toSelectorText(boolean asTail)
	{
		return ":root";
	}

	@Override
	protected final String getPseudoName()
	{
		return "root";
	}
}
