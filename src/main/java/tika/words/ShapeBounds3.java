/*
 * A read-only holder for a shape's position, size, pixel size and point array. The constructor
 * keeps left and top as x and y and takes width and height as given. The points array is returned
 * as passed in, so callers share it.
 */
package tika.words;

final class ShapeBounds3 {
	ShapeBounds3(String svgPath, double left, double top, double right, double width, double height, double bottom,
			int pixelWidth, int pixelHeight, double[] points) {
		x = left;
		y = top;
		this.width = width;
		this.height = height;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		this.points = points;
	}

	final double getX() {
		return x;
	}

	final double getY() {
		return y;
	}

	final double getWidth() {
		return width;
	}

	final double getHeight() {
		return height;
	}

	final int getPixelWidth() {
		return pixelWidth;
	}

	final int getPixelHeight() {
		return pixelHeight;
	}

	final double[] getPoints() {
		return points;
	}

	private double x;
	private double y;
	private double width;
	private double height;
	private int pixelWidth;
	private int pixelHeight;
	private double[] points;
}
