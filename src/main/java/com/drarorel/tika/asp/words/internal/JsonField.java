/*
 * An immutable pair of name and type code. JsonReader.writeMembers builds one per simple member,
 * using the already encoded element name; formatFields writes the pairs out and parseFields
 * rebuilds them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A member of a JSON object as the reader records it in simple-value mode: the name its element
 * got and the type code of its value (1 string, 2 int, 3 long, 4 double, 5 boolean, 6 date,
 * 7 null; 0 means the type is found from the text).
 */
final class JsonField
{
    private final String name;
    private final int type;

    JsonField(String name, int type)
    {
        this.name = name;
        this.type = type;
    }

    String getName()
    {
        return name;
    }

    int getType()
    {
        return type;
    }
}
