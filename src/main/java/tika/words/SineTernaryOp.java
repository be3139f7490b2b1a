package tika.words;

/// <summary>
/// Возвращает a * sin(atan2(c, b)).
/// </summary>
final class SineTernaryOp implements TernaryOp
{
    @Override
    public final double combine3(double a, double b, double c) {
        // atan2 takes c first. For example, a = 10, b = 3, c = 4 gives 10 * 4/5 = 8, and b = c = 0
        // gives 0.
        return a * Math.sin(Math.atan2(c, b));
    }
}
