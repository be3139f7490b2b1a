/*
 * Resolves names in field formula results. evaluateList returns a new list in which each
 * StringResult whose text resolves becomes the resolved Converter, while other items stay as they
 * were. resolveTerm rewrites a lone string term, and scanChar never claims a character. Three
 * flags fixed at construction choose which resolutions apply, and the no-argument constructor
 * enables all but identifier matching.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

final class FieldResultProcessor implements QueryEvaluator
{
	/** 
     * Initializes a new instance of this class.
     */
    FieldResultProcessor()
    {
        this(false);
    }

    FieldResultProcessor(boolean matchIdentifiers)
    {
    	this(matchIdentifiers, true, true);
    }

    FieldResultProcessor(boolean matchIdentifiers, boolean matchKnownNames, boolean resolveToField)
    {
        this.matchIdentifiers = matchIdentifiers;
        this.matchKnownNames = matchKnownNames;
        this.resolveToField = resolveToField;
    }

    @Override
    public final ArrayList<Object> evaluateList(ArrayList<Object> list, FieldFormulaContext context) throws Exception
    {
        // Replaces each string result that resolves to a name with the resolved value.
        if (list.size() == 0)
		{
			return list;
		}

		// With both flags off, resolveName could only return null, so the list is returned
		// unchanged.
		if (!matchKnownNames && !resolveToField)
		{
			return list;
		}

		StringResult sr = null;
		ArrayList<Object> output = new ArrayList<Object>(list.size());
		for (Object expr : list)
		{
			if ((sr = NodeUtils.castOrNull(expr, StringResult.class)) != null)
			{
				Converter result = resolveName(sr.asString(), context);
				if (result != null)
				{
					NodeUtils.addItem(output, result);
					continue;
				}
			}

			NodeUtils.addItem(output, expr);
		}

		return output;
    }


    @Override
    public final TokenQueue resolveTerm(TokenQueue terms, FieldFormulaContext context, String fieldCode)
    {
        if (terms.getCount() == 1)
		{
			Converter result = terms.removeFirst();
			if (NodeUtils.castOrNull(result, StringResult.class) != null)
			{
				// With matchIdentifiers the string becomes a bookmark reference to its own text;
				// otherwise it is replaced by the whole field code. A queue holding more or fewer
				// than one term is returned untouched.
				result = matchIdentifiers ? new BookmarkReferenceEvaluator(context, ((StringResult)result).asString()) : new StringResult(fieldCode);
			}
		
			terms.addLast(result);
		}
		
		return terms;
    }


    @Override
    public final boolean scanChar(char currentChar, String fieldCodeRemainder, int depth, StringBuilder sb)
    {
        return false;
    }
    
    private Converter resolveName(String expr, FieldFormulaContext context) throws Exception
	{
		// The field value is looked up first so that it serves as the fallback when no known name
		// matches.
		Converter result = resolveToField ? RowValueReader.resolveValue(context, expr, false, false) : null;

		// Names starting with a digit are not matched against known names.
		if (StringUtil2.isNotEmpty(expr) && Character.isDigit(expr.charAt(0)))
		{
			return result;
		}	
		
		// A known-name match overrides any field value found, but names starting with a digit,
		// such as "1abc", never reach this check.
		if (matchKnownNames && context.matchesField(expr))	
		{
			return new BookmarkReferenceEvaluator(context, expr);
		}

		// Otherwise return the value.
		return result;
	}

	private boolean matchIdentifiers;
	private boolean matchKnownNames;
	private boolean resolveToField;
}
