/*
 * Holds an author name and a DateTimeValue named provider, both set only by the constructor and
 * returned as is by the getters.
 */
package tika.words;

import tika.words.internal.DateTimeValue;

final class AuthorInfo
{
    private String author;

    private DateTimeValue provider;

    AuthorInfo(String author, DateTimeValue provider)
    {
        this.author = author;
        this.provider = provider;
    }

    final String getAuthor()
    {
        return this.author;
    }

    final DateTimeValue getProvider()
    {
        return this.provider;
    }
}
