package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/// <htmlonly>Maps the clear attribute to the clear CSS property.</htmlonly>
final class ClearHandler extends PresentationalRule
{
	/// <htmlonly>Adds the rule's CSS properties to the parsed properties.</htmlonly>
	/// <param name="element">Current style definition element.</param>
	/// <param name="parsedProperties">Parsed CSS properties.</param>
	@Override protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties)
	{
		// Case numbers are positions in clearKeywords, so the table order must not change. "all"
		// and "both" both give clear: both. Any unlisted value leaves the properties unchanged.
		switch (clearKeywords.indexOf(MessageFormatter.toLower(element.getAttributeValue("clear", ""))))
        {
            case 0:
            	parsedProperties.replace(new StyleProperty("clear", CssValue.LEFT));
                break;
            case 1:
            	parsedProperties.replace(new StyleProperty("clear", CssValue.RIGHT));
                break;
            case 2:
            case 3:
            	parsedProperties.replace(new StyleProperty("clear", CssValue.BOTH));
                break;
        }	
	}

    private static final KeywordTable clearKeywords = new KeywordTable("left", "right", "all", "both");
}
