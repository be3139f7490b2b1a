/*
 * Marks a malformed header field; parseHeading catches it and records its message.
 */
package com.drarorel.tika.asp.words;

@SuppressWarnings("serial")
final class MimeParseException extends IllegalStateException
{
  MimeParseException(String message)
  {
    super(message);
  }
}
