/*
 * Plain mutable holder of three package-visible int fields: offset, size and count.
 */
package tika.words;

final class DiffCounts {
    int offset;
    int size;
    int count;
}
