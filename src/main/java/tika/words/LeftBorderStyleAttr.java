/*
 * Style property "border-left-style", using the keyword check of BorderStyleAttrBase.
 */
package tika.words;

final class LeftBorderStyleAttr extends BorderStyleAttrBase
{
    LeftBorderStyleAttr()
    {
        super("border-left-style");
    }
}
