/*
 * Reads a length with readLength, then that many bytes, and wraps them in a TableStyleGrpprl whose
 * buffer handling comes from CharacterGrpprl.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class TableStyleGrpprl extends CharacterGrpprl
{
    TableStyleGrpprl(byte[] grpprlBuffer)
    {
        super(grpprlBuffer);	               
    }

    static TableStyleGrpprl readFrom(StreamReader reader)
    	throws Exception 
    {
       int cb = reader.readLength();
       byte[] grpprlBuffer = reader.readBytes(cb);                	
       return new TableStyleGrpprl(grpprlBuffer);
    }      
	
}
