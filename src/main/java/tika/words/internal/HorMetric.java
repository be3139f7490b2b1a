/*
 * Holds one glyph's advance width and left side bearing; the stream constructor reads them as two
 * consecutive signed 16-bit values.
 */
package tika.words.internal;

final class HorMetric {
	short advanceWidth;
	short leftSideBearing;

	public HorMetric() {
	}

	HorMetric(short advanceWidth, short leftSideBearing) {
		this.advanceWidth = advanceWidth;
		this.leftSideBearing = leftSideBearing;
	}

	HorMetric(ArrayUtil2 stream) throws Exception {
		this.advanceWidth = stream.readShort();
		this.leftSideBearing = stream.readShort();
	}
}
