/*
 * Created with rule code 1 and an empty media list; CssParser.parseImportRule then sets the href
 * token and adds any media name tokens.
 */
package com.drarorel.tika.asp.words;

final class ImportRule extends CssRule {
    final TokenList getMediaList() {
        return this.mediaList;
    }

    final Token getHref() {
        return this.href;
    }

    final void setHref(Token value) {
        this.href = value;
    }

    ImportRule() {
        super(1);
        this.mediaList = new TokenList();
    }

    private TokenList mediaList;
    private Token href;
}
