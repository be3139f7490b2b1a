/*
 * Wraps one name string. Once it is set through setName or the one-argument constructor it is
 * never null, but the no-argument constructor leaves it null until set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Bookmark end. The name is null only for an unnamed placeholder, since setName rejects null.
 */
final class FontName
{

    FontName()
    {
    }

    FontName(String name)
    {
        NodeUtils.checkNotNull((Object) name, "name");
        this.name = name;
    }

    final String getName()
    {
        return name;
    }

    final void setName(String value)
    {
        NodeUtils.checkNotNull((Object) value, "value");
        this.name = value;
    }

    private String name;
}
