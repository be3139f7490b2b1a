/*
 * Color property "border-right-color"; all parsing comes from ColorValueProperty.
 */
package tika.words;

final class RightBorderColorAttr extends ColorValueProperty
{
    RightBorderColorAttr()
    {
        super("border-right-color");
    }
}
