/*
 * Field bag holding a title, one value, a value array and a type, all null until set.
 */
package com.drarorel.tika.asp.words;

final class ShapeAttributes
{
    String title;
    String value;
    String[] values;
    String type;
}
