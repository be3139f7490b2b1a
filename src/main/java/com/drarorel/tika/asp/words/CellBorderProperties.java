package com.drarorel.tika.asp.words;

/**
 * Adds nothing to BorderProperties; it is a separate type for the properties of an ODF table cell.
 */
final class CellBorderProperties extends BorderProperties {
}
