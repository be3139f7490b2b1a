/*
 * Declares checks of assignability and subtyping against a class, plus source and target types.
 */
package tika.words.internal;

// Type matching
interface TypeMatcher {
    boolean isAssignableTo(Class cls);
    boolean isSubtypeOf(Class cls);
    Class getSourceType();
    Class getTargetType();
}
