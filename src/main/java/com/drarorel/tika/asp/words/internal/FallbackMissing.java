package com.drarorel.tika.asp.words.internal;

/**
 * Base of the classes that register a family of algorithms (key factories, key generators) with a
 * provider through OdfXmlWriter.addAlgorithm; the registering helpers are static members of
 * the subclasses.
 */
abstract class FallbackMissing
{
}
