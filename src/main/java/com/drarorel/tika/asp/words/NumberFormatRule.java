/*
 * Filters a list level state on its number format: a state that already has a format is accepted
 * only when MessageFormatter.areEqual matches it with this rule's string. apply writes the string
 * only into a state that has no format yet.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class NumberFormatRule implements CollectionFilter
{
    NumberFormatRule ( String formatString )
    {
        this.formatString = formatString;
    }

    @Override
    public final boolean accepts ( ListLevelState state )
    {
        if ( state.isFormatSet ( ) )
        {
            if ( !MessageFormatter.areEqual ( this.formatString, state.getNumberFormat( ) ) )
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void apply ( ListLevelState state )
    {
        if ( !state.isFormatSet ( ) )
        {
            state.setNumberFormat ( this.formatString );
        }
    }

    private String formatString;
}
