package tika.words;

import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;

/**
 * An internal parser for background, padding, margin, border etc. properties
 * that can specify up to four (top, bottom, left, right) different values and
 * that do not have to specify all the values.
 *
 * This class recovers symbols belonging to the four sides, so in the end only
 * the attributes relating to those sides can be returned.
 */
abstract class RepeatingValueParser extends ShorthandProperty
{
	protected RepeatingValueParser(String name, boolean privateProp)
	{
		super(name, privateProp);
	}

	/**
	 * Consumes terms left to right, each side claiming at most one match. Returns null if any term
	 * is unclaimed, if nothing matched, or if an omitted side is read-only.
	 */
	@Override
	protected CssDeclarations parse(TermList input, boolean inheritable)
	{
		if (input.getCount() == 0)
		{
			return null;
		}

		CopyOnWritePropertyMap propertyMap = new CopyOnWritePropertyMap();

		ArrayList<SymbolHandle> alternatives;
		Iterable<SymbolHandle> alternatives2 = getSides();
		alternatives = tika.words.internal.CollectionUtil.toArrayList(alternatives2);

		int i;
		i = 0;

		while (i < input.getCount())
		{
			int j;
			boolean foundMatch;
			j = 0;
			foundMatch = false;

			//try to find one of the four alternatives that matches.
			while (j < alternatives.size() && !foundMatch)
			{
				SymbolHandle alt;
				alt = alternatives.get(j);

				RefInt matchSizeRef = new RefInt(0);
				CssDeclarations attributes = alt.lookup(input, i, inheritable, matchSizeRef);
				int matchSize = matchSizeRef.get();

				if (attributes != null)
				{
					//we have found the property that matches the value in this position
					foundMatch = true;

					//replace any properties we found with solutions from this one
					propertyMap.replaceAll(attributes);
					//remove that one from the alternatives
					alternatives.remove(j);
					// Skip every term the side consumed so the next side starts after them.
					i += matchSize;
				}

				// After a removal j still increments, but the loop exits because foundMatch is
				// set.
				j++;
			}

			if (!foundMatch)
				//if we could not find a match, for example if we encounter an unknown
				//symbol or come at the end of the sequence
				return null;
		}

		//check to see if we recovered any solutions at all
		if (propertyMap.getCount() == 0)
			return null;

		//the sides that were not given fall back to their defaults
		for (SymbolHandle symbol : alternatives)
		{
			if (symbol.isReadOnly())
			{
				// An omitted read-only side makes the whole shorthand invalid.
				return null;
			}

			CssDeclarations defaultScript;
			defaultScript = symbol.getLast(inheritable);

			if (defaultScript != null)
			{
				//update scripts with all the members of the default script
				propertyMap.replaceAll(defaultScript);
			}
		}

		return propertyMap.toImmutable();
	}
}
