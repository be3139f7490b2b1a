/*
 * A mutable point with x, y and z doubles, all 0.0 after the no-argument constructor and each
 * changed through its own setter.
 */
package tika.words;

final class Point3D {

    public Point3D() {
    }

    final double getXCoord() {
        return xCoord;
    }

    final void setXCoord(double value) {
        xCoord = value;
    }

    final double getYCoord() {
        return yCoord;
    }

    final void setYCoord(double value) {
        yCoord = value;
    }

    final double getZCoord() {
        return zCoord;
    }

    final void setZCoord(double value) {
        zCoord = value;
    }

    private double xCoord;

    private double yCoord;

    private double zCoord;

}
