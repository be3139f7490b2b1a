/*
 * Token that holds a tag name, inline and block-level flags and an attribute map, all set once in
 * the constructor and then only read through getters. The name is passed to checkNotNull, the base
 * class receives 3, and the map is kept as the same reference that was passed in.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

class TagNode
extends HtmlToken
{
    TagNode (String name, boolean isInline, boolean isBlock, AttributeMap attrs) {
        super(3);

        MessageFormatter.checkNotNull(name);

        this.name = name;
        inline = isInline;
        blockLevel = isBlock;
        this.styleInfo = attrs;
    }

    final String getName () { return name; }

    final boolean isInline () { return inline; }

    final boolean isBlockLevel () { return blockLevel; }

    final AttributeMap getStyleInfo () { return styleInfo; }

    private String name;
    private boolean inline;
    private boolean blockLevel;
    private AttributeMap styleInfo;
}
