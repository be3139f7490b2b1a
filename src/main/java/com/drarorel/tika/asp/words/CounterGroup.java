/*
 * Keeps twenty-eight PartRef entries that are read from a BinaryReader and written to a
 * LittleEndianWriter one after another, so both directions share a single fixed layout. Classes in
 * this package use the non-private entries directly. The has methods report whether particular
 * entries are in use by testing their second value. readFrom has to run before the has methods or
 * writeTo can reflect anything but freshly constructed entries.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class CounterGroup {

	/**
	 * readFrom and writeTo each list the entries explicitly, so a new or moved entry must go at
	 * the same position in both, or every later entry shifts.
	 */
	private PartRef firstGroup = new PartRef();
	/**
	 * Entries without private are read or changed by other classes in this package.
	 */
	PartRef secondGroup = new PartRef();
	private PartRef thirdGroup = new PartRef();
	private PartRef fourthGroup = new PartRef();
	PartRef fifthGroup = new PartRef();
	PartRef sixthGroup = new PartRef();
	PartRef seventhGroup = new PartRef();
	PartRef eighthGroup = new PartRef();
	private PartRef ninthGroup = new PartRef();
	PartRef tenthGroup = new PartRef();
	PartRef eleventhGroup = new PartRef();

	private PartRef twelfthGroup = new PartRef();
	private PartRef thirteenthGroup = new PartRef();
	private PartRef fourteenthGroup = new PartRef();
	private PartRef fifteenthGroup = new PartRef();
	private PartRef sixteenthGroup = new PartRef();
	private PartRef seventeenthGroup = new PartRef();
	private PartRef eighteenthGroup = new PartRef();
	PartRef nineteenthGroup = new PartRef();
	PartRef twentiethGroup = new PartRef();

	private PartRef twentyFirstGroup = new PartRef();
	private PartRef twentySecondGroup = new PartRef();
	private PartRef twentyThirdGroup = new PartRef();
	private PartRef twentyFourthGroup = new PartRef();
	private PartRef twentyFifthGroup = new PartRef();
	private PartRef twentySixthGroup = new PartRef();
	private PartRef twentySeventhGroup = new PartRef();
	private PartRef twentyEighthGroup = new PartRef();

	/**
	 * An entry counts as present only when its second value is positive; zero and negative values
	 * both mean absent.
	 */
	final boolean hasNinthGroup() {
		if (this.ninthGroup.second > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when either the third or the fourth entry has a positive second value; false only if
	 * both are zero or below.
	 */
	final boolean hasThirdOrFourthGroup() {
		if (this.fourthGroup.second <= 0 && this.thirdGroup.second <= 0) {
			return false;
		}
		return true;
	}

	final boolean hasTwentyFifthGroup() {
		if (this.twentyFifthGroup.second > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule over three entries: any positive second value among the sixteenth to eighteenth
	 * makes this true.
	 */
	final boolean hasSixteenthToEighteenthGroup() {
		if (this.sixteenthGroup.second <= 0 && this.seventeenthGroup.second <= 0 && this.eighteenthGroup.second <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * True if any of the thirteenth, fourteenth or fifteenth entries has a positive second value.
	 */
	final boolean hasThirteenthToFifteenthGroup() {
		if (this.thirteenthGroup.second <= 0 && this.fourteenthGroup.second <= 0 && this.fifteenthGroup.second <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Consumes the entries strictly in order. If the reader throws partway, entries already read
	 * keep their new values and the rest keep what they held before.
	 */
	final void readFrom(BinaryReader reader) throws Exception {
		this.firstGroup.readFrom(reader);
		this.secondGroup.readFrom(reader);
		this.thirdGroup.readFrom(reader);
		this.fourthGroup.readFrom(reader);
		this.fifthGroup.readFrom(reader);
		this.sixthGroup.readFrom(reader);
		this.seventhGroup.readFrom(reader);
		this.eighthGroup.readFrom(reader);
		this.ninthGroup.readFrom(reader);
		this.tenthGroup.readFrom(reader);
		this.eleventhGroup.readFrom(reader);
		this.twelfthGroup.readFrom(reader);
		this.thirteenthGroup.readFrom(reader);
		this.fourteenthGroup.readFrom(reader);
		this.fifteenthGroup.readFrom(reader);
		this.sixteenthGroup.readFrom(reader);
		this.seventeenthGroup.readFrom(reader);
		this.eighteenthGroup.readFrom(reader);
		this.nineteenthGroup.readFrom(reader);
		this.twentiethGroup.readFrom(reader);
		this.twentyFirstGroup.readFrom(reader);
		this.twentySecondGroup.readFrom(reader);
		this.twentyThirdGroup.readFrom(reader);
		this.twentyFourthGroup.readFrom(reader);
		this.twentyFifthGroup.readFrom(reader);
		this.twentySixthGroup.readFrom(reader);
		this.twentySeventhGroup.readFrom(reader);
		this.twentyEighthGroup.readFrom(reader);
	}

	/**
	 * Writes the entries back in exactly the order readFrom consumed them, with no value changed
	 * here.
	 */
	final void writeTo(LittleEndianWriter writer) throws Exception {
		this.firstGroup.writeTo(writer);
        this.secondGroup.writeTo(writer);
        this.thirdGroup.writeTo(writer);
        this.fourthGroup.writeTo(writer);
        this.fifthGroup.writeTo(writer);
        this.sixthGroup.writeTo(writer);
        this.seventhGroup.writeTo(writer);
        this.eighthGroup.writeTo(writer);
        this.ninthGroup.writeTo(writer);
        this.tenthGroup.writeTo(writer);
        this.eleventhGroup.writeTo(writer);
        this.twelfthGroup.writeTo(writer);
        this.thirteenthGroup.writeTo(writer);
        this.fourteenthGroup.writeTo(writer);
        this.fifteenthGroup.writeTo(writer);
        this.sixteenthGroup.writeTo(writer);
        this.seventeenthGroup.writeTo(writer);
        this.eighteenthGroup.writeTo(writer);
        this.nineteenthGroup.writeTo(writer);
        this.twentiethGroup.writeTo(writer);
        this.twentyFirstGroup.writeTo(writer);
        this.twentySecondGroup.writeTo(writer);
        this.twentyThirdGroup.writeTo(writer);
        this.twentyFourthGroup.writeTo(writer);
        this.twentyFifthGroup.writeTo(writer);
        this.twentySixthGroup.writeTo(writer);
        this.twentySeventhGroup.writeTo(writer);
        this.twentyEighthGroup.writeTo(writer);
	}

}
