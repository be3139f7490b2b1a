/*
 * Declares a scope with a raw bindings map, an expression factory and a nested flag.
 */
package tika.words.internal;

import java.util.Map;

interface Scope {
    Map getBindings();

    ExpressionFactory getExpressions();

    boolean isNested();
}
