/*
 * Holds one property as built by CssParser.parseDeclaration: its name token, its value tokens
 * without the type-22 token, and whether that token appeared.
 */
package com.drarorel.tika.asp.words;

final class Declaration {
    final boolean isImportant() { return important; }
    final Token getName() { return name; }
    final TokenList getValue() { return value; }

    Declaration(Token name, TokenList value, boolean isImportant) {
        this.name = name;
        this.value = value;
        this.important = isImportant;
    }

    private Token name;
    private TokenList value;
    private boolean important;
}
