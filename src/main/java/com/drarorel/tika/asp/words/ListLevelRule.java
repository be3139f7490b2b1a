/*
 * Filters a list level state on its number: if the state has a start value set, it is accepted
 * only when its current number plus one equals this rule's value. apply sets the current number
 * only when no start value is set.
 */
package com.drarorel.tika.asp.words;

final class ListLevelRule implements CollectionFilter
{
    ListLevelRule ( int levelValue )
    {
        this.levelValue = levelValue;
    }

    @Override
    public final boolean accepts ( ListLevelState state )
    {
        if ( state.isStartAtSet ( ) )
        {
            if ( this.levelValue != state.getCurrentNumber( ) + 1 )
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void apply ( ListLevelState state )
    {
        if ( !state.isStartAtSet ( ) )
        {
            state.setCurrentNumber ( this.levelValue );
        }
    }

    private int levelValue;
}
