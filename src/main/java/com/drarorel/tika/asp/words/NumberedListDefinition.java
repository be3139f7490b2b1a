/*
 * A list level style whose constructor flag is what hasContent returns. When written, it looks up
 * its own level number in the list state and passes that level's run attributes to
 * removeUnsupported.
 */
package com.drarorel.tika.asp.words;

final class NumberedListDefinition extends ListLevelStyle
{
    NumberedListDefinition ( ListLevelPosition position, String numberFormat,
                             boolean updateWellDefined )
    {
        super ( position, numberFormat );

        this.singleLevel = updateWellDefined;
    }

    @Override
    final void writeSpecific ( ListState listState )
    {
        ListLevelState state = listState.getLevel ( this.getLevel( ).getListLevelNumber( ) );

        removeUnsupported ( state.getListLevel( ).getRunAttrs( ) );
    }

    @Override
    final boolean hasContent ( )
    {
        return this.singleLevel;
    }

    /**
     * Holds the updateWellDefined argument unchanged.
     */
    private boolean singleLevel;
}
