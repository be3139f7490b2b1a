/*
 * Forward-only cursor over a formula string. The position moves by one, by a matched token's
 * length, or to the next delimiter.
 */
package tika.words;

final class Tokenizer 
{
	Tokenizer(String expression)
	{
	    this.expression = expression;
	}

	final void advance() { position++; }

	final boolean consumeToken(String token)
	{
	    // Compares the token against the text at the current position and does not move the cursor
	    // when they differ.
	    if (tika.words.internal.MessageFormatter.compareRegion(expression, position, token, 0, token.length()) == 0)
	    {
	        position += token.length();
	        return true;
	    }
	    return false;
	}
 
    final void skipSpaces() 
    {
		while (!isAtEnd() && tika.words.internal.CharUtils.isWhitespace(peekChar()))
		{
			advance();
		}
	}

    final boolean seekDelimiter(char[] delimiters)
    {
        // When no delimiter is found, the cursor moves to the end and the method returns false.
        position = tika.words.internal.MessageFormatter.indexOfAny(expression, delimiters, position);
        if (position < 0)
        {
            position = expression.length();
            return false;
        }
        return true;
    }

    final String getExpression() { return expression; }
    final int getPosition() { return position; }
	/**
	 * Throws StringIndexOutOfBoundsException at the end, so callers test isAtEnd first.
	 */
	final char peekChar() { return expression.charAt(position); }

	final boolean isAtEnd()
	{
	    int ip = 0;
	    // A null expression counts as already at the end.
	    if (!(expression == null) && !(position >= expression.length())) ip = 1;
	    return ip == 0;
	}

	private String expression;
	private int position;
}
