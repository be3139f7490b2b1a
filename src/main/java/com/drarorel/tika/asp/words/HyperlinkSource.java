/*
 * Exposes the two names a hyperlink source supplies, each through its own getter.
 */
package com.drarorel.tika.asp.words;

/**
 * Both name getters may throw checked exceptions.
 */
interface HyperlinkSource
{
    String getFirstName() throws Exception;

    String getSecondName() throws Exception;
}
