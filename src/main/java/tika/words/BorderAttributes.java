/*
 * Declares ways to read a border attribute directly or by inheritance, write one (which may
 * throw), and list the possible keys.
 */
package tika.words;

/**
 * Border attributes keyed by an integer.
 */
interface BorderAttributes {
    Object getDirectBorderAttr(int side);
    Object fetchInheritedBorderAttr(int key);
    void setBorderAttr(int side, Object border) throws Exception;
    tika.words.internal.AttributeKeyMap<Integer, Integer> getPossibleBorderKeys();
}
