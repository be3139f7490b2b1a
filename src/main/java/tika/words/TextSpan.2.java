/*
 * A piece of text with its own run properties; hashCode treats a null text or null properties as
 * 0.
 */
package tika.words;

final class TextSpan {
    String text;

    @Override
    public final int hashCode() {
        int textHash;
        int result;
        return result = (textHash = text != null ? text.hashCode() : 0) * 397 ^ (runProperties != null ? runProperties.hashCode() : 0);
    }

    PropertyCollection2 runProperties = new PropertyCollection2();
}
