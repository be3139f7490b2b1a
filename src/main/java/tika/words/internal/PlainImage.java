/*
 * An image that has only the base bounds, pixel map and pixel data fields.
 */
package tika.words.internal;

final class PlainImage extends ImageBase {

}
