package com.drarorel.tika.asp.words.internal;

/**
 * Pops four values and keeps one of them: with a, b, c, d pushed in that order, it pushes a when c
 * <= d and b otherwise.
 */
final class OpIfElse extends CharStringOp {
    // if
    // else
    @Override
    public final void execute(CharStringContext context) {
    	int v1 = context.pop();
    	int v2 = context.pop();
    	int i = context.pop();
    	int e = context.pop();
    	context.push(v2 <= v1 ? e : i);
    }
}
