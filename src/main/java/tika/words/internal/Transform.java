/*
 * Declares converting a color value and converting a byte array.
 */
package tika.words.internal;

public interface Transform {
    ColorValue transformStyle(ColorValue style);

    byte[] transformBytes(byte[] data) throws Exception;
}
