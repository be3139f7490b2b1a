/*
 * Field subtype that adds no members; every behavior is inherited unchanged from Field.
 */
package com.drarorel.tika.asp.words;

public class FieldAddIn extends Field {
}
