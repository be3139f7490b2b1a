package tika.words;

/// <summary>
/// Пара значений по горизонтали и вертикали.
/// </summary>
final class Vector2 {
	/// <summary>
	/// Горизонтальная составляющая.
	/// </summary>
	public double horizontal;

	/// <summary>
	/// Вертикальная составляющая.
	/// </summary>
	public double vertical;


    public Vector2() {
	}

    /**
     * The first argument is horizontal and the second vertical. The no-argument constructor leaves
     * both at 0.
     */
    public Vector2(double firstNumber, double secondNumber) {
		this.horizontal = firstNumber; this.vertical = secondNumber;
	}
}
