/*
 * Represents a pseudo term that matches any element, weighs as its kind number and adds
 * specificity (0, 0, 1).
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class PseudoSelector extends AbstractTermBase {
    @Override
    final boolean matches(XmlNode element, int pseudoElement) {
        return true;
    }

    @Override
    final int getWeight() {
        return kind;
    }

    @Override
    final Version getSpecificity() {
        return specificity;
    }

    @Override
    final String toCss(boolean singleColon) {
        StringBuilder sb = new StringBuilder();
        // Only kinds 1 to 4 may be written with one colon when singleColon is set: kind 2 gives
        // ":name", while kind 5 always gives "::name".
        boolean isSingleColon = this.kind == 1 || this.kind == 2 || this.kind == 3 || this.kind == 4;
        if (singleColon && isSingleColon) {
            sb.append(':');
        } else {
            sb.append("::");
        }

        sb.append(name);
        return sb.toString();
    }

    @Override
    final boolean isTerminal() {
        return true;
    }

    @Override
    protected final String buildKey() {
        // The key is the name alone, so two instances with the same name but different kinds share
        // a key.
        return this.name;
    }

    PseudoSelector(int kind, String name) {
        StringUtil2.checkNotEmpty(name);
        this.kind = kind;
        this.name = name;
    }

    private int kind;
    private String name;
    private static Version specificity = new Version(0, 0, 1);
}
