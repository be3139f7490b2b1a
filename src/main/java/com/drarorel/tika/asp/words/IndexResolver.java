/*
 * Maps a field name object to an int id, given a default index.
 */
package com.drarorel.tika.asp.words;

interface IndexResolver
{
    int lookupId(Object fieldName, int defaultIndex);
}
