/*
 * Declares a final subclass of StyledFormatNode that adds no members of its own.
 */
package com.drarorel.tika.asp.words;

final class ShapeParserAdapter extends StyledFormatNode {

}
