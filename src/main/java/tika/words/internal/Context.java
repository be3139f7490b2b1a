/*
 * Declares a parsing context with enter and exit calls, bindings pushed and read back through
 * current, and readers that consume a tokenizer up to a terminator character.
 */
package tika.words.internal;

interface Context {
    void enter(Iterable scope, Object[] hasRef, String[] value, boolean isStatic, boolean autoClose) throws Exception;

    void push(Object binding);

    Object current();

    Variable lookup(Tokenizer emitter, char terminator) throws Exception;

    Block parseBlock(Tokenizer emitter, char terminator) throws Exception;

    void exit();

    ValueHolder readHolder(Tokenizer emitter, char terminator) throws Exception;

    Variable wrap(Variable expr);

    Scope getScope();
}
