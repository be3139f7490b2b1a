/*
 * Carries the handler, a kind code, an index and optional arguments for one queued operation; the
 * getters only read them back.
 */
package tika.words;

import tika.words.internal.EmptyHolder;

final class Instruction extends EmptyHolder {
    private int kind;
    private int index;
    private PageElement handler;
    private Object[] args;

    /**
     * Instructions built with arguments always get index -1, while the other constructor leaves
     * args null.
     */
    Instruction(PageElement handler, int kind, int sequenceNumber, Instruction nextInstruction, Object ... args) {
        this.handler = handler;
        this.kind = kind;
        this.index = -1;
        this.args = args;
    }

    Instruction(PageElement handler, int kind, int index, Instruction nextInstruction) {
        this.handler = handler;
        this.kind = kind;
        this.index = index;
        this.args = null;
    }

    final PageElement getHandler() {
        return this.handler;
    }

    final int getKind() {
        return this.kind;
    }

    final Object[] getArgs() {
        return this.args;
    }

    final int getIndex() {
        return this.index;
    }
}
