package com.drarorel.tika.asp.words;

/**
 * Layout container that a text flow runs through: a column (part type 2), a table cell (16), a
 * footnote or endnote area (256, 512), a header or footer story (1024) or the text of a text box
 * (2048).
 */
abstract class SpanNavigator extends ContainerNode
{
}
