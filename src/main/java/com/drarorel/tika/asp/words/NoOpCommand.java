/*
 * Command that leaves its field unchanged when executed.
 */
package com.drarorel.tika.asp.words;

final class NoOpCommand extends FieldCommand
{
    NoOpCommand(Field field)
    {
        super(field);
    }

    @Override
    final void execute()
    {
    }
}
