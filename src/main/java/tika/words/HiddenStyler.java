/*
 * Replaces the display property with a fixed keyword, then applies the inherited three-argument
 * style step with false.
 */
package tika.words;

final class HiddenStyler extends ElementStyleHandler
{
    @Override
    protected final void applyStyle(final FlagHolder flagHolder, final CopyOnWritePropertyMap set) {
        set.replace(new Property("display", ItemSink.DISPLAY_KEYWORD));
        this.applyStyle(flagHolder, set, false);
    }
}
