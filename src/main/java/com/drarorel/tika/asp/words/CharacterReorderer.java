package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharClasses;

/**
 * Reorders combining characters into canonical order and composes
 * character pairs where possible.
 */
final class CharacterReorderer extends AbstractCharWriter
{
	/**
	 * Scratch holder for one input char's decomposition, cleared before each char.
	 */
	private StringBuilder buffer = new StringBuilder();

	private boolean hasMarks;

	private ScriptCharTracker tracker;

	private boolean decompose;

	/** 
	 Initializes the helper object.
	 
	 @param context Layout context.
	*/
	CharacterReorderer(ShapingContext context)
	{
		super(context);
		this.tracker = context.getOptions();

		decompose = true;
	}

	/** 
	 Rebuilds layout context.
	*/
	@Override
	final void build()
	{
		// Arrange layout context chars in canonical sequence order.
		this.collectChars();
		// Composition runs only when a combining mark was seen and there is output to work on.
		if (this.hasMarks && (textBuilder.getLength() != 0))
		{
			this.reorderMarks();
		}
	}

	private void collectChars()
	{
		for (int j = 0; j < layoutContext.getLength(); j++)
		{
			buffer.setLength(0);
			// Every output char keeps the index j of its source char, so decomposed pieces map
			// back to the input.
			CharacterReorderer.appendDecomposed(decompose, layoutContext.charAt(j), buffer);
			for (int i = 0; i < buffer.length(); i++)
			{
				char ch = buffer.charAt(i);
				tracker.track(ch);

				int currentCombiningClass;
				if ((currentCombiningClass = CharClasses.getCombiningClass(ch)) != 0)
				{
					hasMarks = true;
				}

				int index = textBuilder.getLength();
				// Starters are appended. A mark is inserted after the last char whose class is not
				// greater, a stable sort by class; e.g. classes 230 then 220 after a starter
				// become 220, 230.
				if (currentCombiningClass != 0)
				{
					// Look for the last char with less or the same combining class
					// This will preserve original sequence of chars with the same class
					while (index > 0)
					{
						char previousChar;
						if (CharClasses.getCombiningClass(previousChar = textBuilder.charAt(index - 1)) > currentCombiningClass)
						{
							--index;
						}
						else
						{
							break;
						}
					}
				}
				textBuilder.insert(index, ch, j);
			}
		}
	}

	/** 
	 Appends the decomposition of the char recursively, or the char itself.
	*/
	private static void appendDecomposed(boolean decomposeEverything, char ch, StringBuilder buffer)
	{
		String decomposition;

		// When the flag is set, only chars with boundary class zero are decomposed
		if ((decomposition = CharClasses.getDecomposition(ch)) != null && (!decomposeEverything || CharClasses.getBoundaryClass(ch) == 0))
		{
			for (int i = 0; i < decomposition.length(); i++)
			{
				CharacterReorderer.appendDecomposed(decomposeEverything, decomposition.charAt(i), buffer);
			}
		}
		else
		{
			buffer.append(ch);
		}
	}

	private void reorderMarks()
	{
		char previousChar; // The last starter char, possibly composed
		int marker = 0; // Index of the last starter char in the output
		int overwriteIndex = 1; // Next write position in the output
		char currentChar;

		int previousCombiningClass;
		// A leading mark gets class 256, above any mark's class, so nothing composes onto it until
		// a starter appears.
		if ((previousCombiningClass = CharClasses.getCombiningClass(previousChar = textBuilder.charAt(0))) != 0)
		{
			previousCombiningClass = 256;
		}

		for (int i = 1; i < textBuilder.getLength(); i++)
		{
			int currentCombiningClass = CharClasses.getCombiningClass(currentChar = textBuilder.charAt(i));
			char composed;
			int boundaryClass;

			// Try to compose the starter with the current character
			if ((boundaryClass = CharClasses.getBoundaryClass(composed = CharClasses.composePair(previousChar, currentChar))) == 0 && composed != '\uffff'
				&& (previousCombiningClass < currentCombiningClass || previousCombiningClass == 0))
			{
				// Replace the starter with the composed character
				writeChar(composed, marker);
				previousChar = composed;
			}
			else
			{
				if (currentCombiningClass == 0)
				{
					marker = overwriteIndex;
					previousChar = currentChar;
				}
				previousCombiningClass = currentCombiningClass;
				textBuilder.setCharAt(overwriteIndex, currentChar);
				overwriteIndex++;
			}
		}
		textBuilder.trim();
	}
}
