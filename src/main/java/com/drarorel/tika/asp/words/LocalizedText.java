/*
 * Holds a name string and a value string through plain getters and setters that accept any value,
 * null included.
 */
package com.drarorel.tika.asp.words;

/**
 * Mutable pair of strings; both stay null until set.
 */
final class LocalizedText
{
    final String getName()
    {
        return this.name;
    }

    final void setName(String value)
    {
        this.name = value;
    }

    final String getValue()
    {
        return this.value;
    }

    final void setValue(String value)
    {
        this.value = value;
    }


    private String name;
    private String value;
}
