/*
 * Color property "border-left-color"; all parsing comes from ColorValueProperty.
 */
package tika.words;

final class LeftBorderColorAttr extends ColorValueProperty
{
    LeftBorderColorAttr()
    {
        super("border-left-color");
    }
}
