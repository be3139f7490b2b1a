/*
 * Ordered, growable list of terms that can be iterated or joined into one comma-separated string
 * of their texts.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class TermList2 implements Iterable<Term>
{
    TermList2()
    {
      terms = new ArrayList<Term>();
    }

    TermList2(Term term)
    {
        this();
        CollectionUtil.addItem(terms, term);
    }

    @Override
    public final Iterator<Term> iterator(){
		return terms.iterator();
    }

    final void add(Term term)
    {
        CollectionUtil.addItem(terms, term);
    }

    final int getCount()
    {
        return terms.size();
    }

    /**
     * Puts ', ' between items and nothing before the first, so terms with texts a and b give 'a,
     * b' and an empty list gives an empty string.
     */
    final String joinTexts()
    {
    	StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Iterator<Term> it = terms.iterator(); it.hasNext();)
        {
            Term mt = (Term)it.next();
            if (!first)
                CollectionUtil.append(sb, ", ");
            first = false;
            CollectionUtil.append(sb, mt.getText());
        }
        return sb.toString();
    }

    private ArrayList<Term> terms;
}
