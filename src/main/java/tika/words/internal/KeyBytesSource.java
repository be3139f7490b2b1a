/*
 * A parameter set that also supplies its raw byte content.
 */
package tika.words.internal;

public interface KeyBytesSource extends ParameterSet {
    byte[] getBytes();
}
