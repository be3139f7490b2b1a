package com.drarorel.tika.asp.words.internal;

/**
 * Each call reads one EUC-JP character. A lead byte of 0x8F reads three bytes, and other leads
 * above 0x8D read two.
 */
abstract class EucJpProber extends MultiByteProber {

    @Override
    final boolean advance(ByteCursor cursor, CharsetDetector input)
    {
        cursor.invalid = false;
    	cursor.charValue = cursor.nextByte(input);
    	
    	int b1 = cursor.charValue;
        // A negative byte means the input is exhausted, and the call returns false.
        if (b1 < 0) {
            cursor.exhausted = true;
        } else if (b1 <= 0x8D) {
            // single byte character.
            if (cursor.exhausted) return false;
        } else {
            // multi-byte char, need at least 2 bytes.
        	
            int b2 = cursor.nextByte(input);
            // Example: lead 0xA4 with trail 0xA2 gives charValue 0xA4A2.
            cursor.charValue = (cursor.charValue << 8) | b2;

            if (b1 >= 0xA1 && b1 <= 0xFE) {
                // Two byte Char
            	if (b2 < 0xA1) cursor.invalid = true;// 0x80 - 0xa0 are illegal.
            	if (cursor.exhausted) return false;
            } else if (b1 == 0x8E) {
                // Code Set 2.
                if (b2 < 0xA1) cursor.invalid = true;	// 0x80 - 0xa0 are illegal
            	if (cursor.exhausted) return false;
            } else if (b1 == 0x8F) {
            	// Code Set 3.
            	int b3 = cursor.nextByte(input);
            	cursor.charValue = (cursor.charValue << 8) | b3;
            	
            	if (b3 < 0xA1) cursor.invalid = true;// 0x80 - 0xa0 are illegal.
            }
        }
        
        return cursor.exhausted ? false : true;
	}

}
