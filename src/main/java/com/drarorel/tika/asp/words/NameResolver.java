/*
 * Turns one name string into another, and resolving may throw.
 */
package com.drarorel.tika.asp.words;

interface NameResolver
{
    String resolve(String name) throws Exception;
}
