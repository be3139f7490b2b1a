/*
 * Declares evaluate overloads over variables or type info, with and without scope, plus a scoped
 * check.
 */
package tika.words.internal;

interface Operator {
    Variable evaluate(Variable left, String operation, Variable[] right, Scope scope);

    Variable evaluate(Variable operand, String operation);

    TypeInfo2 evaluate(TypeInfo2 operand, Scope scope);

    TypeInfo2 evaluate(TypeInfo2 operand);

    TypeInfo2 check(TypeInfo2 operation, Scope scope);
}
