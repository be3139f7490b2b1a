/*
 * A Token with empty text; every instance passes 37 to Token's constructor.
 */
package com.drarorel.tika.asp.words;

final class EmptyContentNode extends Token {

    EmptyContentNode() {
        super("", 37);
    }
}
