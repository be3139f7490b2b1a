/*
 * Marks a StyledNode as a run without adding any members.
 */
package tika.words.internal;

public interface StyledRun extends StyledNode {
}
