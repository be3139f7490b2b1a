/*
 * Holds fifteen PartRef entries that readFrom fills and writeTo writes in one fixed order; the
 * non-private second, fifth and seventh entries are shared with other package classes. Each has
 * method tests one entry's second value. setBaseValue replaces the first entry's first value,
 * which reaches the output only if it is called before writeTo.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class FlagCounters {

	private PartRef firstFlag = new PartRef();
	PartRef secondFlag = new PartRef();
	private PartRef thirdFlag = new PartRef();
	private PartRef fourthFlag = new PartRef();
	PartRef fifthFlag = new PartRef();
	private PartRef sixthFlag = new PartRef();
	PartRef seventhFlag = new PartRef(); // the seventh 2000 pair (RgDofr): the web frameset, its bytes also kept as the document's aux bytes
	private PartRef eighthFlag = new PartRef();
	private PartRef ninthFlag = new PartRef();
	private PartRef tenthFlag = new PartRef();
	private PartRef eleventhFlag = new PartRef();
	private PartRef twelfthFlag = new PartRef();
	private PartRef thirteenthFlag = new PartRef();
	private PartRef fourteenthFlag = new PartRef();
	private PartRef fifteenthFlag = new PartRef();

	/**
	 * Each has method answers true only for a positive second value on its one entry; zero or a
	 * negative value means absent.
	 */
	final boolean hasSecondFlag() {
		if (this.secondFlag.second > 0) {
			return true;
		}
		return false;
	}

	final boolean hasFourthFlag() {
		if (this.fourthFlag.second > 0) {
			return true;
		}
		return false;
	}

	final boolean hasFifthFlag() {
		if (this.fifthFlag.second > 0) {
			return true;
		}
		return false;
	}

	final boolean hasSixthFlag() {
		if (this.sixthFlag.second > 0) {
			return true;
		}
		return false;
	}

	final boolean hasEighthFlag() {
		if (this.eighthFlag.second > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The order here must match writeTo; reading or writing an entry out of place shifts every
	 * entry after it.
	 */
	final void readFrom(BinaryReader reader) throws Exception {
		this.firstFlag.readFrom(reader);
		this.secondFlag.readFrom(reader);
		this.thirdFlag.readFrom(reader);
		this.fourthFlag.readFrom(reader);
		this.fifthFlag.readFrom(reader);
		this.sixthFlag.readFrom(reader);
		this.seventhFlag.readFrom(reader);
		this.eighthFlag.readFrom(reader);
		this.ninthFlag.readFrom(reader);
		this.tenthFlag.readFrom(reader);
		this.eleventhFlag.readFrom(reader);
		this.twelfthFlag.readFrom(reader);
		this.thirteenthFlag.readFrom(reader);
		this.fourteenthFlag.readFrom(reader);
		this.fifteenthFlag.readFrom(reader);
	}

	final void writeTo(LittleEndianWriter writer) throws Exception {
		this.firstFlag.writeTo(writer);
		this.secondFlag.writeTo(writer);
		this.thirdFlag.writeTo(writer);
        this.fourthFlag.writeTo(writer);
        this.fifthFlag.writeTo(writer);
        this.sixthFlag.writeTo(writer);
        this.seventhFlag.writeTo(writer);
        this.eighthFlag.writeTo(writer);
        this.ninthFlag.writeTo(writer);
        this.tenthFlag.writeTo(writer);
        this.eleventhFlag.writeTo(writer);
        this.twelfthFlag.writeTo(writer);
        this.thirteenthFlag.writeTo(writer);
        this.fourteenthFlag.writeTo(writer);
        this.fifteenthFlag.writeTo(writer);
	}

	/**
	 * Overwrites whatever first value readFrom loaded for the first entry; that entry's second
	 * value stays as read.
	 */
	final void setBaseValue(int baseValue) {
		this.firstFlag.first = baseValue;
	}
}
