package com.drarorel.tika.asp.words;

/// <summary>
/// Property for accepting the FillRule
/// </summary>

final class FillRuleProperty extends PropertyDescriptor
{
    ///Creates fill rule
    ///@remark Accepts 2 values either evenodd or nonzero
    ///Default value is nonzero
    FillRuleProperty()
    {
        super("fill-rule", true, CssValue.NONZERO);
    }

    //Whether it matches the criteria
    //@param nb Item to format
    //<returns>True if matches else false</returns>
    @Override
    protected final boolean accepts(CssValue localItemSink)
    {
        // Only evenodd and nonzero match; nonzero is also the default.
        return localItemSink.matches(CssValue.EVENODD) || localItemSink.matches(CssValue.NONZERO);
    }
}
