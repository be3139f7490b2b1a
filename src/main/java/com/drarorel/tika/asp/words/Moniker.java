package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * A moniker naming the source of a linked OLE object. A moniker stream holds the moniker's class
 * id followed by the data the moniker class writes (see MonikerWriter).
 */
abstract class Moniker
{
    /**
     * The class id of the moniker class, written at the start of the moniker stream.
     */
    abstract ClassId getClassId();

    /**
     * Writes the moniker's own data, the part of the stream after its class id.
     */
    abstract void writeData(LittleEndianWriter writer) throws Exception;
}
