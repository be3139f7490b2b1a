package tika.words;

/**
 * Coordinates start as NaN, so a position that was never set can be told apart from 0. The text
 * starts null.
 */
final class TextPosition extends StyledElement {
    public TextPosition(StyleRegistry2 styles) {super(styles);}

    public final double getPositionX() {return positionX;}
    public final void setPositionX(double value) {positionX = value;}
    public final double getPositionY() {return positionY;}
    public final void setPositionY(double value) {positionY = value;}

    public final String getText() {return text;}
    public final void setText(String value) {text=value;}

    private double positionX = Double.NaN;
    private double positionY = Double.NaN;
    private String text;
}
