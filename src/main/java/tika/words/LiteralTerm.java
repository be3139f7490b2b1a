/*
 * Holds one fixed, non-null piece of text as a Term; matches compares a candidate against it for
 * equality, and getText returns it unchanged.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class LiteralTerm extends Term
{
    LiteralTerm(String text)
    {
        StringUtil.checkNotNull(text);
        m_Text = text;
        
        new SizeUnitSpec(1,0,0);
    }
    
    @Override
    final boolean matches(String text)
    {
        return MessageFormatter.areEqual(text, m_Text);
    }

    @Override
    final String getText()
    {
        return m_Text;
    }

    private String m_Text;
}
