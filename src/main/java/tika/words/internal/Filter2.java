/*
 * Declares a predicate over an Emitter that may throw.
 */
package tika.words.internal;

interface Filter2 {
    boolean accepts(Emitter stream) throws Exception;

}
