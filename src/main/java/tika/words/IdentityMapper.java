/*
 * Implements Curve as an identity map: transform returns its input unchanged.
 */
package tika.words;

final class IdentityMapper implements Curve {

    @Override
    public final double transform(double value) {
        return value;
    }

}
