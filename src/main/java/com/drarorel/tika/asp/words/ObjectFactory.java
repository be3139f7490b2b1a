/*
 * Provides a static factory that returns a new instance on every call.
 */
package com.drarorel.tika.asp.words;

final class ObjectFactory
{
    static ObjectFactory newInstance(int documentType)
    {
        return new ObjectFactory();
    }
}
