/*
 * Declares a begin call and an end call.
 */
package tika.words.internal;

interface Lifecycle {
    void begin();

    void end();
}
