/*
 * Style property "border-right-style", using the keyword check of BorderStyleAttrBase.
 */
package tika.words;

final class RightBorderStyleAttr extends BorderStyleAttrBase
{
    RightBorderStyleAttr()
    {
        super("border-right-style");
    }
}
