package com.drarorel.tika.asp.words;

/**
 * Both name getters may throw checked exceptions.
 */
interface NamePair2
{
    String getFirstName() throws Exception;

    String getSecondName() throws Exception;
}
