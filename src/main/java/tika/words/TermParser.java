/*
 * Finds a Term for a media query by asking each registered factory in order and keeping the first
 * non-null result; it returns null if no factory matches.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class TermParser
{
    private static ArrayList<TermFactory> factories;

    static
    {
        factories = new ArrayList();
        // Registration order is priority: the literal factory is tried before EmptyTextFactory.
        CollectionUtil.addItem(factories, new LiteralTermFactory());
        CollectionUtil.addItem(factories, new EmptyTextFactory());
    }

    static Term findTerm(MediaQuery media)
    {
    	Term term = null;
        for (Iterator<TermFactory> it = factories.iterator(); it.hasNext();)
        {
        	TermFactory factor = (TermFactory)it.next();
            if ((term = factor.parse(media)) != null)
                break;
        }
        return term;
    }
}
