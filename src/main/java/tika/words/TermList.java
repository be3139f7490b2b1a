/*
 * Holds an ordered list of CSS value terms backed by an ArrayList, which the parser fills one term
 * at a time with add. Two lists are equal when they have the same length and each pair of terms at
 * the same position passes isSameAs. The hash mixes every term's hash in order. toCssText writes
 * the terms back out as one space-separated CSS string.
 */
package tika.words;

import tika.words.internal.CompatUtil;

import java.util.ArrayList;
import java.util.Iterator;

class TermList implements Iterable<CssValue>
{    
    TermList()
    {
    }

    TermList(TermList termList)
    {
        this();
        CompatUtil.addAll(this.items, termList.items);
    }

    TermList(CssValue... terms)
    {
        this();
        CompatUtil.addAll(this.items, terms);
    }

    @Override
	public Iterator<CssValue> iterator() {
		return items.iterator();
	}

	@Override
    public int hashCode()
    {
        int hashCode = 0;

        for (CssValue value : items)
        {
            // Multiplying by 397 before each XOR makes the hash depend on term order, so two lists
            // holding the same terms in another order usually hash apart; an empty list hashes to
            // 0.
            hashCode = (hashCode * 397) ^ value.hashCode();
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
    	if (CompatUtil.referenceEquals(null, obj))
        {
            return false;
        }

        if (CompatUtil.referenceEquals(this, obj))
        {
            return true;
        }
        
        TermList otherList = CompatUtil.tryCast(obj, TermList.class);
        // An object that is not a TermList gives null here and is never equal to this list.
        if (otherList == null) {
        	return false;
        }
        
        return matches(otherList);
    }

    final boolean matches(TermList otherList)
    {
        if (CompatUtil.referenceEquals(null, otherList))
        {
            return false;
        }

        if (CompatUtil.referenceEquals(this, otherList))
        {
            return true;
        }

        // Checking lengths first keeps otherList.get(i) in range in the loop below.
        if (items.size() != otherList.items.size())
        {
            return false;
        }

        for (int i = 0; i < items.size(); i++)
        {
        	if (!items.get(i).isSameAs(otherList.get(i)))
            {
                return false;
            }
        }

        return true;
    }

    final boolean matchesValues(CssValue... values)
    {
        return matches(new TermList(values));
    }

    

    final int add(CssValue term)
    {
    	CompatUtil.add(this.items, term);
        // Returns the new term's index, which equals the count before the add.
        return this.items.size() - 1;
    }

    

    final void removeAt(int index)
    {
    	items.remove(index);
    }

        
    

    final boolean contains(CssValue term)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (get(i).isSameAs(term))
            {
                return true;
            }
        }

        return false; 
    }

    final TermList subList(int index, int count)
    {
        TermList theList = new TermList();

        // A count of -1 means "to the end": with 5 items and index 2, count becomes 3 and terms 2
        // to 4 are copied.
        if (count == -1)
        {
            count = items.size() - index;
        }

        for (int i = 0; i < count; i++)
        {
            theList.add(get(index + i));
        }

        return theList;
    }
        
    

    /// <summary>
    /// Return a string representation of the list as it would appear
    /// in a CSS stylesheet, terms separated by spaces except before commas.
    /// </summary>
    /// <returns>A string representation of the list.</returns>
    final String toCssText()
    {
        StringBuilder builder = new StringBuilder();

        for (CssValue value : items)
        {
            // A space goes between terms but never before the first term or before a comma value.
            if (builder.length() > 0 && !(value instanceof CommaToken))
            {
                CompatUtil.append(builder, " ");
            }

            value.appendCssText(builder);
        }

        return builder.toString();
    }

    final int getCount()
    {
        return items.size();
    }

    final CssValue get(int index)
    {
        return items.get(index);
    }

    private ArrayList<CssValue> items = new ArrayList<CssValue>();

}
