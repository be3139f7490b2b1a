/*
 * Declares a readable and replaceable pen held as a Matrix.
 */
package tika.words.internal;

public interface PenHolder {
    Matrix getPen();

    void setPen(Matrix pen);
}
