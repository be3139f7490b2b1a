/*
 * Common base for the editable text nodes that live under a chart wrapper.
 */
package com.drarorel.tika.asp.words;

abstract class ChartTextNode extends TextNodeBase
{
    protected ChartTextNode(Document doc, String text) throws Exception
    {
        super(doc, text);
    }
}
