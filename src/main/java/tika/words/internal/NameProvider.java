/*
 * Declares a primary name and an alias name.
 */
package tika.words.internal;

interface NameProvider {
    String getPrimaryName();

    String getAliasName();
}
