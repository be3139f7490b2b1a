/*
 * Term of kind 8 that stands for a slash and is always written as "/".
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class SlashToken extends ItemSink {
    SlashToken() {
        super(8, "/");
    }

    @Override
    final void appendTo(StringBuilder builder) {
        CollectionUtil.append(builder, "/");
    }
}
