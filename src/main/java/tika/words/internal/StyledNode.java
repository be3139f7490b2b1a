/*
 * Declares one accessor for a node's style source.
 */
package tika.words.internal;

public interface StyledNode {
    StyleSource getStyle();
}
