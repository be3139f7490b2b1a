/*
 * A value term whose text and written form are both a single "/".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class SlashTerm extends CssValue {
    SlashTerm() {
        super(8, "/");
    }

    @Override
    final void appendTo(StringBuilder builder) {
        NodeUtils.append(builder, "/");
    }
}
