/*
 * Declares a value in object and raw forms, plus whether one is present.
 */
package tika.words.internal;

public interface ValueSource {
    Object getValueObject();

    Object getValueRaw();

    boolean hasValue();
}
