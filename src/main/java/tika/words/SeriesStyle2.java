/*
 * Exposes six chart flags and one integer setting as typed getters, each reading a fixed id
 * through the get inherited from PropertyReader, which is built on the PropertyStore2 passed in.
 * Each result is cast and unboxed, so the value found must be a Boolean, or an Integer for id 25,
 * and must not be null.
 */
package tika.words;

final class SeriesStyle2 extends PropertyReader {

    public SeriesStyle2(PropertyStore2 sharedProperties) {
        super(sharedProperties);
    }

    final boolean isDeep() {
        return (Boolean) get(10);
    }

    final int getInterpolation() {
        return (Integer) get(25);
    }

    final boolean isPercentage() {
        return (Boolean) get(41);
    }

    final boolean isRightAngledAxes() {
        return (Boolean) get(44);
    }

    final boolean isStacked() {
        return (Boolean) get(51);
    }

    final boolean isThreeDimensional() {
        return (Boolean) get(57);
    }

    final boolean isVisibleSeries() {
        return (Boolean) get(64);
    }

}
