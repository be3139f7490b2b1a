/*
 * Child combinator link in a selector chain: toCss and buildKey both return " > " followed by the
 * wrapped selector's own output, and validate is passed through to toCss.
 */
package com.drarorel.tika.asp.words;

final class ChildCombinator extends SelectorPart
{
    public ChildCombinator( Selector selector )
    {
        super( selector );
    }

    @Override
    final String toCss( boolean validate )
    {
        return new StringBuilder( " > " )
               .append( getSelector().toCss( validate ) )
               .toString();
    }

    @Override
    final String buildKey()
    {
        return new StringBuilder( " > " )
               .append( getSelector().buildKey() )
               .toString();
    }
}
