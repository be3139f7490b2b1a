package tika.words;

/**
 * Combines two values using a binary operation.
 */
interface BinaryOp
{
    /**
     * Works on primitive doubles, so there is no boxing and no null operand.
     */
    double combine(double p0, double p1);
}
