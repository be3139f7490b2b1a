/*
 * Adds one schemaLocation property, null until set, to the schema items that refer to another
 * document.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Base of the items that bring another schema document in (import, include): where that
 * document is found.
 */
public abstract class AbstractSchemaReference extends SchemaObject
{
    public final String getSchemaLocation()
    {
        return schemaLocation;
    }

    public final void setSchemaLocation(String value)
    {
        schemaLocation = value;
    }

    private String schemaLocation;
}
