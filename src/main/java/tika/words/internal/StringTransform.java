/*
 * Declares a single operation mapping one string value to another.
 */
package tika.words.internal;

public interface StringTransform
{
    String transform(String value);
}
