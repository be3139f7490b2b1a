/*
 * Style property "border-top-style", using the keyword check of BorderStyleAttrBase.
 */
package tika.words;

final class TopBorderStyleAttr extends BorderStyleAttrBase
{
    TopBorderStyleAttr()
    {
        super("border-top-style");
    }
}
