/*
 * Holds no state of its own. Its nested NameTest carries two flags, attribute and self, which both
 * start false and are set directly after construction.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One location path of a selector or field expression: the alternatives of an expression
 * separated by '|' each give a step, made of name tests joined by '/'.
 */
final class PathStep
{
    PathStep()
    {
    }

    /**
     * One name test of a location path: an element or, on the attribute axis, an attribute test;
     * "." selects the context node itself.
     */
    static final class NameTest
    {
        NameTest()
        {
        }

        /**
         * True for a test on the attribute axis ("@name" or "attribute::name").
         */
        boolean attribute;

        /**
         * True for the "." test, which selects the context node itself.
         */
        boolean self;
    }
}
