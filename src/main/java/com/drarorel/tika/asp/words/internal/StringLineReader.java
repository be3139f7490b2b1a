package com.drarorel.tika.asp.words.internal;

/**
 * A LineReader over a string. Lines end at "\r\n", "\r" or "\n"; a text that ends with a line
 * break has no empty line after it.
 */
public final class StringLineReader extends LineReader
{
    public StringLineReader(String text)
    {
        if (text == null)
            throw new NullPointerException("text");
        this.text = text;
    }

    @Override
    public int peek()
    {
        return position < text.length() ? text.charAt(position) : -1;
    }

    @Override
    public int read()
    {
        return position < text.length() ? text.charAt(position++) : -1;
    }

    @Override
    public String readLine()
    {
        if (position >= text.length())
            return null;

        int start = position;
        while (position < text.length())
        {
            char c = text.charAt(position);
            if (c == '\r' || c == '\n')
            {
                String line = text.substring(start, position);
                position++;
                if (c == '\r' && position < text.length() && text.charAt(position) == '\n')
                    position++;
                return line;
            }
            position++;
        }
        return text.substring(start);
    }

    @Override
    public String readToEnd()
    {
        String rest = text.substring(Math.min(position, text.length()));
        position = text.length();
        return rest;
    }

    private final String text;
    private int position;
}
