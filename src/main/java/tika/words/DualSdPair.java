/*
 * Holds two matrices and gives their product on demand, leaving both stored matrices as they were.
 */
package tika.words;

final class DualSdPair
{
    DualSdPair(tika.words.internal.Matrix tx, tika.words.internal.Matrix ty)
    {
        this.first = tx;
        this.second = ty;
    }


    final tika.words.internal.Matrix getCombined()
    {
        tika.words.internal.Matrix result;

        // Duplicating first keeps multiply, which changes its receiver, away from the stored first
        // matrix.
        result = first.duplicate();
        result.multiply(second, 1);
        return result;

    }

    final tika.words.internal.Matrix getFirst()
    {
        return first;
    }


    final tika.words.internal.Matrix getSecond()
    {
        return second;
    }

    private tika.words.internal.Matrix second;
    private tika.words.internal.Matrix first;
}
