/*
 * Declares two measurements of a text node, both returned as doubles; either one may throw.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Measures a text node in two ways, for example its whole width and the width to add per
 * character, so that text can be fitted to a space.
 */
interface Scorer
{
    double scoreFirst(TextNode node) throws Exception;

    double scoreSecond(TextNode node) throws Exception;
}
