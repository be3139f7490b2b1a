/*
 * Field subclass that adds no members, so it behaves exactly as Field.
 */
package com.drarorel.tika.asp.words;

final class PlainField extends Field
{
}
