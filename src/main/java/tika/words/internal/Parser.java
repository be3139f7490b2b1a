/*
 * Declares two parse overloads that turn a context, tokenizer and emitter into a Filter2.
 */
package tika.words.internal;

interface Parser {
    Filter2 parse(Context context, Tokenizer lexer, Emitter emitter, PathGeometry path, boolean strictMode) throws Exception;

    Filter2 parse(Context context, Tokenizer lexer, Emitter emitter, Object metadata) throws Exception;
}
