/*
 * Base for commands that act on one field. Subclasses implement execute and reach the field and
 * its main document through the two accessors.
 */
package com.drarorel.tika.asp.words;

abstract class FieldCommand
{
    protected FieldCommand(Field field)
    {
        this.field = field;
    }

    abstract void execute() throws Exception;

    protected final Document getDocument()
    {
        return this.field.getStart().getMainDocument();
    }

    protected final Field getField()
    {
        return this.field;
    }

    private Field field;
}
