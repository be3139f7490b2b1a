/*
 * Declares an iterable collection that adds items and checks membership, each returning a boolean.
 */
package tika.words.internal;

public interface ItemCollection<T> extends Iterable<T> {
    boolean add(T item);
    boolean contains(T item);
}
