/*
 * Keeps per-element stacks of insertion and deletion revisions and of Latin, bidi and far-east
 * locale ids, so nested markup inherits its parent's values. enter pushes one entry on each of the
 * five stacks and exit pops one from each, so calls must be paired and nested. Each pushed value
 * starts as the current top and is replaced only when the element itself supplies a revision or a
 * recognised lang attribute. The getters read the tops, giving 1024 for locales and null for
 * revisions when nothing has been entered.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.IntStack;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Tracks locales and revisions in effect for nested markup elements.
 */
final class RevisionLocaleTracker
{
    /**
     * Pushes locale and revision state for the element.
     * @param element Element being entered.
     * @param format Formatting inherited from parent.
     */
	final void enter(StyledElement element, PropertySet format)
    {
        pushLocales(element, format);
        pushRevisions(element);
    }
    
    final void exit()
    {
        insStack.pop();
        delStack.pop();

        localeIdStack.pop();
        localeIdBiStack.pop();
        localeIdFarEastStack.pop();

    }
    
    private void pushRevisions(StyledElement element)
    {
    	// An element whose language is ins starts a type 0 revision, and one whose language is del
    	// starts a type 1 revision. Any other element repeats the current top, or null at the
    	// outermost level.
    	InsertDeleteRevision ins = "ins".equals(element.getLanguage()) ? createRevision(element, 0) : peekRevision(insStack);
        insStack.push(ins);
        InsertDeleteRevision del = "del".equals(element.getLanguage()) ? createRevision(element, 1) : peekRevision(delStack);
        delStack.push(del);
    }
    
    private static InsertDeleteRevision createRevision(StyledElement element, int revType)
    {
        // The cite attribute becomes the author and the datetime attribute is parsed as the date;
        // both default to an empty string.
        String author = element.getAttributeValue("cite", "");
        DateValue date = IntParser.parseDateTime(element.getAttributeValue("datetime", ""));
        return new InsertDeleteRevision(revType, author, date);
    }
    
    private static InsertDeleteRevision peekRevision(ObjectStack<InsertDeleteRevision> source)
	{
    	ObjectStack<InsertDeleteRevision> stack = source;
 		if(stack.size() != 0)
			return stack.peek();
		return null;	
	}
    
    private void pushLocales(StyledElement element, PropertySet format)
    {
    	// Starting from the inherited values means an element without a usable lang leaves all
    	// three unchanged.
    	int localeId = this.getLocaleId();
    	int localeIdBi = this.getLocaleIdBi();
    	int localeIdFarEast = this.getLocaleIdFarEast();

        String lang = element.getAttributeValue("lang", null);
        int langLocaleId;
        // The code treats 0x7f from parseLocale as no match, so the inherited locales stay in
        // place.
        if (StringUtil2.isNotEmpty(lang) && (langLocaleId = parseLocale(lang)) != 0x7f)
        {
            // When the direction parsed from the inherited format is 2, only the bidi locale
            // changes; otherwise the Latin and far-east locales both take the parsed id.
            if (StyleValueHelper.parseDirection(format) == 2)
                localeIdBi = langLocaleId;
            else
                localeIdFarEast = localeId = langLocaleId;
        }

        localeIdStack.push(localeId);
        localeIdBiStack.push(localeIdBi);
        localeIdFarEastStack.push(localeIdFarEast);
    }
    
    private static int parseLocale(String lang)
    {
        int result = OdfValueMapper.languageCode(lang);
        // Falls back to a lookup on the lower-cased tag when the first mapping returns 0x7f.
        if (result == 0x7f)
            result = BooleanParser.parseLocaleId(MessageFormatter.toLower(lang), false);
        return result;
    }
    
    private ObjectStack<InsertDeleteRevision> insStack = new ObjectStack<InsertDeleteRevision>();
    private ObjectStack<InsertDeleteRevision> delStack = new ObjectStack<InsertDeleteRevision>();
    
    private IntStack localeIdStack = new IntStack();
    private IntStack localeIdBiStack = new IntStack();
    private IntStack localeIdFarEastStack = new IntStack();

    /// <htmlonly>Returns Latin locale that is currently in effect.</htmlonly>
    final int getLocaleId()
    {
    	if (localeIdStack.getCount() != 0)
            return localeIdStack.peek();
    	return 1024;
    }

    /// <htmlonly>Returns Bidi locale that is currently in effect.</htmlonly>
    final int getLocaleIdBi()
    {
    	if (localeIdBiStack.getCount() != 0)
            return localeIdBiStack.peek();
    	return 1024;   	
    }

    /// <htmlonly>Returns FarEast locale that is currently in effect.</htmlonly>
    final int getLocaleIdFarEast()
    {
    	if (localeIdFarEastStack.getCount() != 0)
            return localeIdFarEastStack.peek();
    	return 1024;
    }

    /**
     * Currently active revision.
     */
    final InsertDeleteRevision getCurrentInsertion()
    {
    	if (insStack.size() != 0)
    		return insStack.peek();
     	return null;  	
    }
    
    /**
     * Currently active revision.
     */
    final InsertDeleteRevision getCurrentDeletion()
    {
    	if (delStack.size() != 0)
    		return delStack.peek();
    	return null;   	
    }
}
