/*
 * Indexed image that inherits the bounds, pixel fields and color table unchanged.
 */
package tika.words.internal;

final class IndexedImage extends IndexedImageBase {

}
