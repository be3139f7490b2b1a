/*
 * Carries one glyph's advance width and left side bearing, either read from the stream as two
 * shorts in that order or given directly.
 */
package com.drarorel.tika.asp.words.internal;

final class LongHorMetric {
	
    short advanceWidth;
    short leftSideBearing;
    
    public LongHorMetric() {
        
    }
    
    LongHorMetric(BigEndianReader reader) throws Exception {
        advanceWidth = reader.readShort();
        leftSideBearing = reader.readShort();
    }
    
    LongHorMetric(short advance, short bearing) {
        advanceWidth = advance;
        leftSideBearing = bearing;
    }

}
