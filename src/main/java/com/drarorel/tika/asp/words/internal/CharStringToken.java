/*
 * The common base for program tokens, each of which executes itself against a CharStringContext.
 */
package com.drarorel.tika.asp.words.internal;

abstract class CharStringToken {
    public abstract void execute(CharStringContext context);
}
