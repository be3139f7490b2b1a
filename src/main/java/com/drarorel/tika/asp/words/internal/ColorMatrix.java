/*
 * Keeps a 5 by 5 float matrix that maps a colour, taken as the row vector of red, green, blue,
 * alpha and a constant 255, to a new colour, and composes such matrices by multiplication. A new
 * instance starts as the identity, which isIdentity detects as leaving every colour unchanged.
 */
package com.drarorel.tika.asp.words.internal;

public final class ColorMatrix
{
	public ColorMatrix()
	{
		this(true);
	}

	/**
	 * Copies a 5 by 5 block of the argument into this matrix's own array, so the argument needs at
	 * least five rows of five values.
	 */
	public ColorMatrix(float[][] matrix3x2)
	{
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				matrix[i][j] = matrix3x2[i][j];
			}
		}
	}

	/**
	 * With false, all 25 entries stay zero, which is the starting point multiply adds its products
	 * into.
	 */
	private ColorMatrix(boolean initialize)
	{
		if (initialize)
		{
			for (int i = 0; i < 5; i++)
			{
				matrix[i][i] = 1.0f;
			}
		}
	}

	public static ColorMatrix multiply(ColorMatrix leftMatrix, ColorMatrix rightMatrix)
	{
		if (leftMatrix == null)
		{
			throw new NullPointerException("leftMatrix");
		}
		if (rightMatrix == null)
		{
			throw new NullPointerException("rightMatrix");
		}

		// Starting from zeros, each entry ends as the sum over k of left(i,k) times right(k,j);
		// since colours multiply as row vectors from the left, the result applies leftMatrix first
		// and rightMatrix second.
		ColorMatrix result = new ColorMatrix(false);

		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				for (int k = 0; k < 5; k++)
				{
					result.set(i, j, result.get(i, j) + (leftMatrix.get(i, k) * rightMatrix.get(k, j)));
				}
			}
		}

		return result;
	}

	public static Color2 transform(Color2 color, ColorMatrix colorMatrix)
	{
		// Output channel j is column j applied to the input; row 4 scales the constant 255, so 0.5
		// at (4,0) adds 127.5 to red before conversion.
		int red = DoubleUtil
				.toInt((color.getRed() * colorMatrix.get(0, 0)) + (color.getGreen() * colorMatrix.get(1, 0))
						+ (color.getBlue() * colorMatrix.get(2, 0)) + (color.getAlpha() * colorMatrix.get(3, 0))
						+ (255.0f * colorMatrix.get(4, 0)));

		int green = DoubleUtil
				.toInt((color.getRed() * colorMatrix.get(0, 1)) + (color.getGreen() * colorMatrix.get(1, 1))
						+ (color.getBlue() * colorMatrix.get(2, 1)) + (color.getAlpha() * colorMatrix.get(3, 1))
						+ (255.0f * colorMatrix.get(4, 1)));

		int blue = DoubleUtil
				.toInt((color.getRed() * colorMatrix.get(0, 2)) + (color.getGreen() * colorMatrix.get(1, 2))
						+ (color.getBlue() * colorMatrix.get(2, 2)) + (color.getAlpha() * colorMatrix.get(3, 2))
						+ (255.0f * colorMatrix.get(4, 2)));

		int alpha = DoubleUtil
				.toInt((color.getRed() * colorMatrix.get(0, 3)) + (color.getGreen() * colorMatrix.get(1, 3))
						+ (color.getBlue() * colorMatrix.get(2, 3)) + (color.getAlpha() * colorMatrix.get(3, 3))
						+ (255.0f * colorMatrix.get(4, 3)));

		return new Color2(alpha, red, green, blue);
	}

	public final boolean isIdentity()
	{
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				float val = matrix[i][j];
				if (((i == j) && val != 1.0f) || ((i != j) && val != 0.0f))
				{
					return false;
				}
			}
		}
		return true;
	}

	private float get(int row, int col)
	{
		return matrix[row][col];
	}

	public final void set(int row, int col, float value)
	{
		if (row > 4 || col > 4)
		{
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: DrColorMatrix has size 5x5.");
		}
		matrix[row][col] = value;
	}

	final float[][] getMatrix()
	{
		return matrix;
	}
	private float[][] matrix = new float[5][5];
}
