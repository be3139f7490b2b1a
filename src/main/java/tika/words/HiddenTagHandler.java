/*
 * Sets display to block on the element, replacing any existing display value.
 */
package tika.words;

final class HiddenTagHandler extends ElementStyleHandler
{
    @Override
    protected final void applyStyle(FlagHolder __context, CopyOnWritePropertyMap __properties)
    {
        __properties.replace(new Property("display", CssValue.BLOCK));
    }
}
