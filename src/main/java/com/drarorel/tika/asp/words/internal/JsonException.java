/*
 * The exception is unchecked, so parsing code can throw it without declaring it.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Thrown by {@link JsonReader} when the text is not valid JSON. The message tells what was wrong
 * and where (line and column, both counted from 1).
 */
public class JsonException extends RuntimeException
{
    public JsonException(String message)
    {
        super(message);
    }

    public JsonException(String message, int line, int column)
    {
        // The pattern puts the message first, with the line and position after it, both passed
        // through as given.
        super(MessageFormatter.format("{0} Line {1}, position {2}.", message, line, column));
    }
}
