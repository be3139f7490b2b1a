package com.drarorel.tika.asp.words;

/**
 * Represents the formatted result of a field resolution.
 */
final class FieldResult
{
    private String text;
    private RunAttrCollection properties;
    private ListCounter listLevel;

    FieldResult(String text, RunAttrCollection properties)
    {
        this.text = text;
        this.properties = properties;
    }

    FieldResult(String text, RunAttrCollection properties, ListCounter info)
    {
        this(text, properties);
        // Stores a copy rather than the tracker's counter, which buildListInfo keeps advancing for
        // later fields.
        this.listLevel = info.copy();
    }

    final String getText()
    {
        return text;
    }

    /**
     * A value indicating whether the content of the field result is not empty.
     */
    final boolean hasText()
    {
        return com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text);
    }

    final RunAttrCollection getProperties()
    {
        return properties;
    }

    /**
     * A value indicating whether the field result has extra run properties that
     * should merge on top of the properties at the field start.
     */
    final boolean hasProperties()
    {
        // Null means the start node's formatting is used without any overlay.
        return properties != null;
    }

    /**
     * The list information for autonumbered lists. Null if not an autonum result.
     */
    final ListCounter getListLevel()
    {
        return listLevel;
    }
}
