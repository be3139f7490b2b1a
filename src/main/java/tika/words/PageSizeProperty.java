/*
 * Registers the 'size' property with auto as its default and turns its term list into a PageSize.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

final class PageSizeProperty extends FamilyRule
{
	PageSizeProperty()
	{
	  super("size", false, PageSize.auto());
	}
	
	@Override
	final Declaration createDeclaration(TermList terms, int major,  boolean off, RefInt type)
	{
		// Always sets type to 0 and builds no declaration.
		type.set(0);
	    return null;
	}
	
	@Override
    protected final PropertyValue parseValue(TermList terms)
    {
    	PageSize pl = null;
	
        // A single term may be auto, a type 0 keyword sent to fromRef, or a type 4 length used for
        // both sides. Two terms must both be lengths or both keywords. Any other count or mix, or
        // an unrecognized keyword, leaves the result null.
        switch (terms.getCount())
        {
        case 1: 
            if (terms.get(0).matchesSingle(CssValue.AUTO))
                pl = PageSize.auto();
            else
            if (terms.get(0).getValueType() == 0)
                pl = PageSize.fromRef((ExpressionValue)terms.get(0));
            else
            if (terms.get(0).getValueType() == 4)
            	pl = PageSize.fromLength((LengthValue2)terms.get(0));
            break;

        case 2: 
            if (terms.get(0).getValueType() == 4 && terms.get(1).getValueType() == 4)
            	pl = PageSize.fromLengths((LengthValue2)terms.get(0), (LengthValue2)terms.get(1));
            else
            if (terms.get(0).getValueType() == 0 && terms.get(1).getValueType() == 0)
            	pl = PageSize.fromRefs((ExpressionValue)terms.get(0), (ExpressionValue)terms.get(1));
            break;
        }
        return pl;
    }
	
	
}
