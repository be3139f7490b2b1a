/*
 * Selector for :link. It matches a node whose getPrefix() is "a" and whose resolveName("href") is
 * not null.
 */
package tika.words;

// (a:link)
final class LinkPseudoRule extends SelectorBase
{
	@Override
	final boolean matches(XmlNode node, int specificity) {
		if (("a".equals(node.getPrefix())) && node.resolveName("href") != null)
        {
            return true;
        }
        else
            return false;
    }

    @Override
    final String pseudoClassName(boolean prefixed) {
        return ":link";
    }

	@Override
	protected final String baseName() {
		return "link";
	}
}
