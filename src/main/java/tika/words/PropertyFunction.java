/*
 * Reads one shape property, chosen by an int code, and returns it as an int.
 */
package tika.words;

final class PropertyFunction extends FunctionNode {

    private int property;
    private ShapeProperties source;

    public PropertyFunction(int type, ShapeProperties source) {
        property = type;
        this.source = source;
    }

    
    @Override
    public final int evaluate() {
        // Codes 1 to 9 are valid; boolean properties (3 and 8) go through asInt, and arrow
        // properties (4 and 5) through their getValue. Code 0 and any other value throw.
        switch (property) {
            case 1:
                return source.getLineStyle();
            case 2:
                return source.getLineWidth();
            case 3:
                return asInt(source.isFilled());
            case 4:
                return source.getStartArrow().getValue();
            case 5:
                return source.getEndArrow().getValue();
            case 6:
                return source.getDirection();
            case 7:
                return source.getOpacity();
            case 8:
                return asInt(source.isVisible());
            case 9:
                return source.getZOrder();
            default:
                throw new IllegalStateException(
                        "Unexpected function argument.");
        }
    }
}
