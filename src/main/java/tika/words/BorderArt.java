/*
 * Holds one border art design: its id, the contraction and expansion values it uses to derive
 * ratios, and image bytes for eight border pieces. Top and bottom each keep three slots, selected
 * by index 0 to 2, while left and right keep one piece each.
 */
package tika.words;

final class BorderArt {
	BorderArt(int id, int contraction, int horizontalExpansion, int verticalExpansion) {
		this.id = id;
		this.contraction = contraction;
		this.horizontalExpansion = horizontalExpansion;
		this.verticalExpansion = verticalExpansion;
		topBorders = new byte[3][];
		bottomBorders = new byte[3][];
	}

	private int id;

	private int contraction;

	private int horizontalExpansion;

	private int verticalExpansion;

	private byte[][] topBorders;

	private byte[] rightBorder;

	private byte[][] bottomBorders;

	private byte[] leftBorder;

	final int getId() {
		return id;
	}

	/**
	 * Float division is used, so a contraction of zero yields Infinity or NaN rather than an
	 * exception.
	 */
	final float getHorizontalRatio() {
		return ((float) horizontalExpansion) / (float) contraction;
	}

	final float getVerticalRatio() {
		return ((float) verticalExpansion) / (float) contraction;
	}

	/**
	 * Border type 3 is top and 0 is bottom, and both use the index. Types 1 and 2 ignore the
	 * index. Any other type throws.
	 */
	final void setPiece(int borderType, int index, byte[] piece) {
		switch (borderType) {
		case 3: {
			topBorders[index] = piece;
			break;
		}
		case 1: {
			leftBorder = piece;
			break;
		}
		case 2: {
			rightBorder = piece;
			break;
		}
		case 0: {
			bottomBorders[index] = piece;
			break;
		}
		default: {
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: borderType");
		}
		}
	}

	/**
	 * An unknown border type returns an empty array instead of throwing. A piece that was never
	 * set comes back as null.
	 */
	final byte[] getPiece(int borderType, int index) {
		switch (borderType) {
		case 3: {
			return topBorders[index];
		}
		case 1: {
			return leftBorder;
		}
		case 2: {
			return rightBorder;
		}
		case 0: {
			return bottomBorders[index];
		}
		default: {
			return new byte[0];
		}
		}
	}
}
