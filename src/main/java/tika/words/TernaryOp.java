package tika.words;

/**
 * Combines three values using a ternary operation.
 */
interface TernaryOp
{
    /**
     * Works on primitive doubles, so there is no boxing and no null operand.
     */
    double combine3(double p0, double p1, double p2);
}
