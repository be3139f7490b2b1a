/*
 * Holds an integer position plus X and Y coordinates for a styled element. The coordinates start
 * as NaN, so Double.isNaN tells whether a setter has stored a value, while position starts at
 * zero.
 */
package tika.words;

final class PositionedElement extends StyledElement {
    public PositionedElement(StyleRegistry2 styles) {super(styles);}
    private int position;

    public final int getPosition() {return position;}
    public final void setPosition(int value) {position = value;}

    private double positionX = Double.NaN;

    public final double getPositionX() {return positionX;}
    public final void setPositionX(double value) {positionX= value;}
    private double positionY = Double.NaN;

    public final double getPositionY() {return positionY;}
    public final void setPositionY(double value) {positionY= value;}
}
