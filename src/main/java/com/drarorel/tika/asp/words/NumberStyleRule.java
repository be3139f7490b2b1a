/*
 * Filters a list level state on its number style: a state with a style set is accepted only when
 * that style equals this rule's style. apply sets the style only when none is set yet.
 */
package com.drarorel.tika.asp.words;

final class NumberStyleRule implements CollectionFilter
{
    NumberStyleRule ( int numberStyle )
    {
        this.numberStyle = numberStyle;
    }

    @Override
    public final boolean accepts ( ListLevelState state )
    {
        if ( state.isStyleSet ( ) )
        {
            if ( this.numberStyle != state.getNumberStyle ( ) )
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void apply ( ListLevelState state )
    {
        if ( !state.isStyleSet ( ) )
        {
            state.setNumberStyle ( this.numberStyle );
        }
    }

    private int numberStyle;
}
