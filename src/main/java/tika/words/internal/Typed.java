/*
 * Declares an int type code and a settable int flags word.
 */
package tika.words.internal;

interface Typed {
    // Get type
    int getType();

    int getFlags();

    void setFlags(int flags);
}
