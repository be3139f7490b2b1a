/*
 * Declares one abstract operation, intern, that maps a name to the string kept for it.
 */
package tika.words.internal;

public abstract class NameTable {
    public abstract String intern(String name);
}
