/*
 * Declares the abstract hook that turns a parsed JSON node into an object of a requested target
 * type.
 */
package com.drarorel.tika.asp.words.internal;

abstract class JsonConverter
{
    public abstract Object convert(JsonNode sourceNode, Class targetType);
}
