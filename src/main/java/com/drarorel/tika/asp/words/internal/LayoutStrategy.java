/*
 * Turns layout elements, measured against a parent, into a list of segments.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public interface LayoutStrategy
{
    ArrayList<Segment> layout(ArrayList<LayoutElement> items, Measurable parent) throws Exception;
}
