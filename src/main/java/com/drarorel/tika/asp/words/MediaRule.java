/*
 * Created with rule code 3 and empty lists; CssParser.parseMediaRule fills in the media name
 * tokens and the style rules nested inside the block.
 */
package com.drarorel.tika.asp.words;

final class MediaRule extends CssRule {
    final StyleRuleList getRules() {
        return this.rules;
    }

    final TokenList getMediaList() {
        return this.mediaList;
    }

    MediaRule() {
        super(3);
        this.rules = new StyleRuleList();
        this.mediaList = new TokenList();
    }

    private StyleRuleList rules;
    private TokenList mediaList;
}
