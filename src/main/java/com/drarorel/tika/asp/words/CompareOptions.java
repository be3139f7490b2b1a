package com.drarorel.tika.asp.words;

/**
Specifies the comparison options to use when determining the difference between two 
revisions within a document.*/
public class CompareOptions
{
    /**
    Specifies whether case changes should be ignored when comparing two revisions.
    The default is false.*/

    public boolean getIgnoreCaseChanges()
    {
        return ignoreCaseChanges;
    }
    
    public void setIgnoreCaseChanges(boolean value)
    {
        ignoreCaseChanges = value;
    }
    private boolean ignoreCaseChanges = false;

    /**
    Specifies whether table differences should be ignored when comparing two revisions.
    The default is false.*/
    public boolean getIgnoreTables()
    {
        return ignoreTables;
    }
    
    public void setIgnoreTables(boolean value)
    {
        ignoreTables = value;
    }
    private boolean ignoreTables = false;

    /**
    Specifies whether field differences should be ignored when comparing two revisions.
    The default is false.*/
    public boolean getIgnoreFields()
    {
        return ignoreFields;
    }
    
    public void setIgnoreFields(boolean value)
    {
        ignoreFields = value;
    }
    private boolean ignoreFields = false;
    
    /**
    Specifies whether footnote differences should be ignored when comparing two revisions.
    The default is false.*/
    public boolean getIgnoreFootnotes()
    {
        return ignoreFootnotes;
    }
    
    public void setIgnoreFootnotes(boolean value)
    {
        ignoreFootnotes = value;
    }
    private boolean ignoreFootnotes = false;

    /**
    Specifies whether comments should be skipped when comparing two documents.
    The default is false.*/
    public boolean getIgnoreComments()
    {
        return ignoreComments;
    }

    public void setIgnoreComments(boolean value)
    {
        ignoreComments = value;
    }
    private boolean ignoreComments = false;

    /**
    Specifies whether textboxes should be skipped when comparing two documents.
    The default is false.*/    
    public boolean getIgnoreTextboxes()
    {
        return ignoreTextboxes;
    }
    
    public void setIgnoreTextboxes(boolean value)
    {
        ignoreTextboxes = value;
    }
    private boolean ignoreTextboxes = false;
    
    /**
    Specifies whether formatting differences should be ignored between two revisions.
    The default is false.*/
    public boolean getIgnoreFormatting()
    {
        return ignoreFormatting;
    }
    
    public void setIgnoreFormatting(boolean value)
    {
        ignoreFormatting = value;
    }
    private boolean ignoreFormatting = false;

    /**
    Specifies whether headers and footers should be ignored
    in the comparison.*/
    public boolean getIgnoreHeadersAndFooters()
    {
        return ignoreHeadersAndFooters;
    }
    public void setIgnoreHeadersAndFooters(boolean value)
    {
        ignoreHeadersAndFooters = value;
    }
    private boolean ignoreHeadersAndFooters = false;
    
    /**
    Specifies the target document type, a ComparisonTargetType value.*/
    public int getTarget()
    {
        return target;
    }
    
    public void setTarget(int value)
    {
        // Any int is accepted without a check. With a value other than CURRENT or NEW, both
        // isIgnoreFormattingFor methods return false.
        target = value;
    }
    /**
     * Defaults to 0, which is ComparisonTargetType.CURRENT.
     */
    private int target;

    /**
    Specifies the level of change that is tracked when comparing two documents.*/
    public int getGranularity()
    {
        return granularity;
    }
    
    public void setGranularity(int value)
    {
        // Any int is accepted without a check.
        granularity = value;
    }
    /**
     * Defaults to 1.
     */
    private int granularity = 1;
    
    /**
    Specifies whether the DML unique id attribute is ignored.
    The default is false.*/
    public boolean getIgnoreDmlUniqueId()
    {
        return ignoreDmlUniqueId;
    }
    
     /// <summary>
     /// Provides Special handling for the UniqueID attribute, so that it can be ignored.
     /// </summary>
    public void setIgnoreDmlUniqueId(boolean value)
    {
        ignoreDmlUniqueId = value;
    }
    private boolean ignoreDmlUniqueId = false;
    
    /**
     Returns true if formatting is ignored and the target is the current document.*/
    final boolean isIgnoreFormattingForCurrent()
    {
        // Returns true only when formatting is ignored and the target is CURRENT. With any other
        // target it returns false even if ignoreFormatting is set.
        if (getIgnoreFormatting() && getTarget() == ComparisonTargetType.CURRENT)
            return true;
        else
            return false;
    }
    
    final boolean isIgnoreFormattingForNew()
    {
        // This is the counterpart for NEW. For a given target, at most one of the two methods
        // returns true.
        if (getIgnoreFormatting() && getTarget() == ComparisonTargetType.NEW)
            return true;
        else
            return false;
    }
}
