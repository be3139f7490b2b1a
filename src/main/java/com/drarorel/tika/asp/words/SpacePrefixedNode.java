/*
 * Wraps a selector as a descendant step: its CSS is a space before the inner selector's text, and
 * its key is an underscore before the inner key.
 */
package com.drarorel.tika.asp.words;

final class SpacePrefixedNode extends SelectorPart {

    SpacePrefixedNode(Selector right) {
        super(right);
    }

    @Override
    final String toCss(boolean prefix) {
        return " " + getSelector().toCss(prefix);
    }
    
    
    @Override
    final String buildKey() {
        return "_" + getSelector().buildKey();
    }

    
}
