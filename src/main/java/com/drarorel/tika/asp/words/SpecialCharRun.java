/*
 * accept goes to visitBreak, so a visitor handles this run as a break while its layout stays that
 * of a text run.
 */
package com.drarorel.tika.asp.words;

/**
 * A run of one special character (a special symbol, or an en space that is not part of a group
 * of five), laid out like a text run and visited as a break.
 */
final class SpecialCharRun extends LayoutTextRun {
    SpecialCharRun(DocumentPart source) throws Exception {
        super(source);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        visitor.visitBreak(this);
    }
}
