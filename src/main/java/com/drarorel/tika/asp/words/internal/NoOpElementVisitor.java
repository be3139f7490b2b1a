/*
 * An element visitor whose visit does nothing; the private constructor means callers use the
 * shared INSTANCE.
 */
package com.drarorel.tika.asp.words.internal;

public final class NoOpElementVisitor  implements ElementVisitor {
    private NoOpElementVisitor(){}

    @Override
    public final void visit(EmbeddedResource element){}

    public static NoOpElementVisitor INSTANCE = new NoOpElementVisitor();
}
