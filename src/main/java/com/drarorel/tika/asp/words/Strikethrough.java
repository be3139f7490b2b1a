/*
 * Strikethrough delimiter token: it takes its style from the given run and uses "~~" as its
 * delimiter.
 */
package com.drarorel.tika.asp.words;

final class Strikethrough extends DelimiterToken {
    Strikethrough(LineBuilderStack lines, Run run) {
        super(lines);
        super.setStyled(run);
    }

    @Override
    protected final int getKind() {
        return 80;
    }

    @Override
    protected final String getDelimiter() {
        return "~~";
    }
}
