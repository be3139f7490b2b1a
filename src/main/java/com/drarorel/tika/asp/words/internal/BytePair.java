/*
 * Reads two consecutive bytes from a big-endian reader into a mutable pair, storing the first byte
 * read in first.
 */
package com.drarorel.tika.asp.words.internal;

final class BytePair {
    
    public byte first;
    public byte second;

    public static BytePair read(BigEndianReader reader) throws Exception {

        BytePair pair = new BytePair();
        pair.first = reader.readByte();
        pair.second = reader.readByte();

        return pair;

    }

}
