/*
 * Declares a single query of whether something is enabled.
 */
package tika.words.internal;

interface EnabledCheck {
    boolean isEnabled();
}
