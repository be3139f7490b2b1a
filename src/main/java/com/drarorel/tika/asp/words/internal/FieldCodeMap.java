/*
 * Maps shape ids to field codes in a HashMap. Storing a code under an id that already has one
 * replaces the earlier code, so getCount counts distinct shapes.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * The field codes of the shapes a pass-through node holds, by shape id. The node fills it
 * (PassThroughNode.setFieldCodes) and WriterProcessor writes the code of each shape it processes.
 */
public final class FieldCodeMap
{
    public final void put(int shapeId, String fieldCode)
    {
        codes.put(shapeId, fieldCode);
    }

    /**
     * The field code recorded for the shape, or null when the shape has none.
     */
    public final String lookup(int shapeId)
    {
        // An id that was never stored gives null; the int is boxed to Integer for the lookup.
        return codes.get(shapeId);
    }

    public final int getCount()
    {
        return codes.size();
    }

    private final HashMap<Integer, String> codes = new HashMap<Integer, String>();
}
