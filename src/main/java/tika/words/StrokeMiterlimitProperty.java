/*
 * Property stroke-miterlimit, initially 4, accepting only kind 3 terms whose number is at least 1,
 * so 0.5 fails.
 */
package tika.words;

final class StrokeMiterlimitProperty extends Property2 {
    StrokeMiterlimitProperty() {
        super("stroke-miterlimit", true, new NumberValue(4.0d));
    }

    @Override
    protected final boolean isValid(ItemSink item) {
        if(item.getKind() == 3 && item.getNumber() >= 1.0d) {
            return true;
        }
        return false;
    }
}
