package com.drarorel.tika.asp.words;

/**
 * The prefix stays null when the source gives none; CssParser returns this rule only after setting
 * the URI.
 */
final class NamespaceRule extends CssRule {
    final Token getPrefix() {
        return prefix;
    }

    final void setPrefix(Token value) {
        // fails on a null token
        value.getType();
        prefix = value;
    }

    final Token getUri() {
        return uri;
    }

    final void setUri(Token value) {
        // fails on a null token
        value.getType();
        uri = value;
    }

    public NamespaceRule() {
        super(2);
    }

    private Token prefix;
    private Token uri;
}
