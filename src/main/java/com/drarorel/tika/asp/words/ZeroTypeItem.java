/*
 * A ModuloThreeRule whose type is always 0; its constructor passes the delimiter and index
 * straight to the base class.
 */
package com.drarorel.tika.asp.words;

final class ZeroTypeItem extends ModuloThreeRule
{
    public ZeroTypeItem(DelimiterText delimiter, int index) { super(delimiter, index); }

    @Override
    final int getType() { return 0; }
}
