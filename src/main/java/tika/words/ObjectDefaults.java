/*
 * Holds default property sets for shapes, lines and text. ThemeRelationshipWriter writes them as
 * a:spDef, a:lnDef and a:txDef and skips any that are still null.
 */
package tika.words;

final class ObjectDefaults {
    final PropertyHolder3 getShapeDefault() {
        return this.shapeDefault;
    }

    final void setShapeDefault(PropertyHolder3 value) {
        this.shapeDefault = value;
    }

    final PropertyHolder3 getLineDefault() {
        return this.lineDefault;
    }

    final void setLineDefault(PropertyHolder3 value) {
        this.lineDefault = value;
    }

    final PropertyHolder3 getTextDefault() {
        return this.textDefault;
    }

    final void setTextDefault(PropertyHolder3 value) {
        this.textDefault = value;
    }

    private PropertyHolder3 shapeDefault;
    private PropertyHolder3 lineDefault;
    private PropertyHolder3 textDefault;
}
