/*
 * Lazily creates the PropertyStore2 on the first getProperties call and returns that same instance
 * on every later call.
 */
package tika.words;

class ChartPropertiesHolder extends DimensionStyle {
    private PropertyStore2 properties;
    public final PropertyStore2 getProperties() {
        if (properties==null)properties = new PropertyStore2();
        return properties;
    }
}
