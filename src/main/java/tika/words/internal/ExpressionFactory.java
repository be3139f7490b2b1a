/*
 * Declares an Operator registry with single, bulk and removal calls, plus operations that apply
 * and access variables or resolve, simplify and coerce type info.
 */
package tika.words.internal;

interface ExpressionFactory {
    void register(Operator op);

    void registerAll(Operator[] ops);

    void unregister(Operator op);

    Variable apply(Variable context, String operation, Variable[] options);

    Variable access(Variable object, String name);

    TypeInfo2 resolve(TypeInfo2 expr);

    TypeInfo2 simplify(TypeInfo2 expr);

    TypeInfo2 coerce(TypeInfo2 expr);
}
