/*
 * Implements :link, matching only elements named a where resolvePrefix("href") is non-null;
 * ruleSpecificity is ignored.
 */
package com.drarorel.tika.asp.words;

final class LinkPseudoSelector extends AttributeSelector
{
    @Override
    final boolean matches(XmlNode node, int ruleSpecificity)
    {
        if ("a".equals(node.getTagName()) && node.resolvePrefix("href") != null)
            return true;

        return false;
    }

    @Override
    final String toCss(boolean isSelector)
    {
        return ":link";
    }

    @Override
    protected final String buildKey()
    {
        return "link";
    }
}
