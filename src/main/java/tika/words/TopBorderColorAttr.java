/*
 * Color property "border-top-color"; all parsing comes from ColorValueProperty.
 */
package tika.words;

final class TopBorderColorAttr extends ColorValueProperty
{
    TopBorderColorAttr()
    {
        super("border-top-color");
    }
}
