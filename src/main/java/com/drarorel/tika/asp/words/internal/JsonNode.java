/*
 * One class stands for every JSON value, and kind tells which one it is. Objects keep parallel
 * names and items lists, where index i of each list belongs together; arrays use items only;
 * simple values keep their source text. JsonReader builds this tree while parsing and walks it by
 * index when writing XML.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A parsed JSON value: an object (named members in their order), an array (items), or a simple
 * value (its text and type code, as {@link JsonField} numbers them).
 */
final class JsonNode
{
    /**
     * The container kinds lie outside the value codes 1 to 7, so for a simple value getKind is
     * itself the JsonField type code.
     */
    static final int OBJECT = 100;
    static final int ARRAY = 101;

    static final int STRING = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int DOUBLE = 4;
    static final int BOOLEAN = 5;
    static final int DATE = 6;
    static final int NULL = 7;

    private final int kind;
    private final String text;
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<JsonNode> items = new ArrayList<JsonNode>();

    private JsonNode(int kind, String text)
    {
        this.kind = kind;
        this.text = text;
    }

    static JsonNode newObject()
    {
        return new JsonNode(OBJECT, null);
    }

    static JsonNode newArray()
    {
        return new JsonNode(ARRAY, null);
    }

    static JsonNode newValue(int type, String text)
    {
        return new JsonNode(type, text);
    }

    int getKind()
    {
        return kind;
    }

    boolean isObject()
    {
        return kind == OBJECT;
    }

    boolean isArray()
    {
        return kind == ARRAY;
    }

    boolean isNull()
    {
        return kind == NULL;
    }

    /** The text of a simple value (null for the JSON null, objects and arrays). */
    String getText()
    {
        return text;
    }

    /** Adds a member to an object; a repeated name replaces the earlier value. */
    void put(String name, JsonNode value)
    {
        // A linear search keeps member order without a map. A repeated name keeps its first
        // position and takes only the later value: for example, {"a":1,"b":2,"a":3} leaves a at
        // index 0 with the value 3.
        int index = names.indexOf(name);
        if (index >= 0)
        {
            items.set(index, value);
            return;
        }
        names.add(name);
        items.add(value);
    }

    /** Adds an item to an array. */
    void add(JsonNode value)
    {
        items.add(value);
    }

    int getCount()
    {
        return items.size();
    }

    /** The member name at index (objects only). */
    String getName(int index)
    {
        // Arrays have no names, so asking an array for one indexes the empty names list and throws
        // IndexOutOfBoundsException.
        return names.get(index);
    }

    JsonNode get(int index)
    {
        return items.get(index);
    }

    /** The member of an object by name, or null. */
    JsonNode get(String name)
    {
        // On an array or a simple value the names list is empty, so this returns null.
        int index = names.indexOf(name);
        return index >= 0 ? items.get(index) : null;
    }
}
