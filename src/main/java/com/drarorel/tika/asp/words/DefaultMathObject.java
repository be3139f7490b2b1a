/*
 * Gives AbstractMathProperties fixed answers that never depend on state; the class holds no
 * fields, so every instance behaves alike.
 */
package com.drarorel.tika.asp.words;

/**
 * Type 0 filter that reports itself as neither compound nor a run acceptor.
 */
final class DefaultMathObject extends AbstractMathProperties {
    @Override
    final int getMathObjectType() {
        return 0;
    }

    @Override
    final boolean isCompound() {
        return false;
    }

    @Override
    final boolean isRunAcceptor() {
        return false;
    }
}
