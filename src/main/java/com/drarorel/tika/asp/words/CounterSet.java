/*
 * Holds twenty-eight PartRef entries read in fixed order from a BinaryReader and written back by
 * initWrite in the same order. The first nine entries, including the package-visible ones that
 * locate range protection data, are written as read or as changed in between by other package
 * classes. From the tenth entry on, initWrite rewrites values before writing them, so calling it
 * changes this object's state as well as the output.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class CounterSet {

	/**
	 * readFrom and initWrite each name every entry explicitly; an entry added or moved must change
	 * in both, or the written layout no longer matches the read one.
	 */
	private PartRef firstCounter = new PartRef();
	private PartRef secondCounter = new PartRef();
	private PartRef thirdCounter = new PartRef();
	private PartRef fourthCounter = new PartRef();
	/**
	 * The fifth to ninth entries are package-visible, so other classes in this package can read or
	 * change them between readFrom and initWrite. The fifth to eighth locate the range protection
	 * data: the editor id table, the range starts (Plcfbkfprot), the range ends (Plcfbklprot) and
	 * the user name table.
	 */
	PartRef editorIdsRef = new PartRef();
	PartRef bkfProtRef = new PartRef();
	PartRef bklProtRef = new PartRef();
	PartRef userNamesRef = new PartRef();
	/**
	 * The ninth entry is the last one initWrite writes unchanged.
	 */
	PartRef ninthCounter = new PartRef();

	/**
	 * The tenth to twenty-eighth entries are private and change only through readFrom or
	 * initWrite.
	 */
	private PartRef tenthCounter = new PartRef();
	private PartRef eleventhCounter = new PartRef();
	private PartRef twelfthCounter = new PartRef();
	private PartRef thirteenthCounter = new PartRef();
	private PartRef fourteenthCounter = new PartRef();
	private PartRef fifteenthCounter = new PartRef();
	private PartRef sixteenthCounter = new PartRef();
	private PartRef seventeenthCounter = new PartRef();
	private PartRef eighteenthCounter = new PartRef();

	private PartRef nineteenthCounter = new PartRef();
	private PartRef twentiethCounter = new PartRef();
	private PartRef twentyFirstCounter = new PartRef();
	private PartRef twentySecondCounter = new PartRef();
	private PartRef twentyThirdCounter = new PartRef();
	private PartRef twentyFourthCounter = new PartRef();
	private PartRef twentyFifthCounter = new PartRef();
	private PartRef twentySixthCounter = new PartRef();
	private PartRef twentySeventhCounter = new PartRef();
	private PartRef twentyEighthCounter = new PartRef();

	/**
	 * Looks only at the last entry: a positive second value gives true, and zero or a negative
	 * value gives false. initWrite leaves that second value as read, so the answer is the same
	 * before and after it.
	 */
	final boolean hasPending() {
		if (this.twentyEighthCounter.second > 0) {
			return true;
		}
		return false;
	}

	/**
	 * readFrom must run first for initWrite to echo the source's entries; otherwise initWrite
	 * writes freshly constructed entries.
	 */
	final void readFrom(BinaryReader reader) throws Exception {
		this.firstCounter.readFrom(reader);
		this.secondCounter.readFrom(reader);
		this.thirdCounter.readFrom(reader);
		this.fourthCounter.readFrom(reader);
		this.editorIdsRef.readFrom(reader);
		this.bkfProtRef.readFrom(reader);
		this.bklProtRef.readFrom(reader);
		this.userNamesRef.readFrom(reader);
		this.ninthCounter.readFrom(reader);
		this.tenthCounter.readFrom(reader);
		this.eleventhCounter.readFrom(reader);
		this.twelfthCounter.readFrom(reader);
		this.thirteenthCounter.readFrom(reader);
		this.fourteenthCounter.readFrom(reader);
		this.fifteenthCounter.readFrom(reader);
		this.sixteenthCounter.readFrom(reader);
		this.seventeenthCounter.readFrom(reader);
		this.eighteenthCounter.readFrom(reader);
		this.nineteenthCounter.readFrom(reader);
		this.twentiethCounter.readFrom(reader);
		this.twentyFirstCounter.readFrom(reader);
		this.twentySecondCounter.readFrom(reader);
		this.twentyThirdCounter.readFrom(reader);
		this.twentyFourthCounter.readFrom(reader);
		this.twentyFifthCounter.readFrom(reader);
		this.twentySixthCounter.readFrom(reader);
		this.twentySeventhCounter.readFrom(reader);
		this.twentyEighthCounter.readFrom(reader);
	}

	/**
	 * For example, with newValue 4096 the tenth entry is written as 0 and 0. The eleventh to
	 * twenty-eighth entries are written with first set to 4096 and their second values unchanged
	 * from readFrom.
	 */
	final void initWrite(LittleEndianWriter writer, int newValue) throws Exception {
		this.firstCounter.writeTo(writer);
		this.secondCounter.writeTo(writer);
		this.thirdCounter.writeTo(writer);
		this.fourthCounter.writeTo(writer);
		this.editorIdsRef.writeTo(writer);
		this.bkfProtRef.writeTo(writer);
		this.bklProtRef.writeTo(writer);
		this.userNamesRef.writeTo(writer);
		this.ninthCounter.writeTo(writer);

        // The tenth entry is cleared; the rest take the given value before being written.
        this.tenthCounter.first = 0;
        this.tenthCounter.second = 0;
        this.eleventhCounter.first = newValue;
        this.twelfthCounter.first = newValue;
        this.thirteenthCounter.first = newValue;
        this.fourteenthCounter.first = newValue;
        this.fifteenthCounter.first = newValue;
        this.sixteenthCounter.first = newValue;
        this.seventeenthCounter.first = newValue;
        this.eighteenthCounter.first = newValue;
        this.nineteenthCounter.first = newValue;
        this.twentiethCounter.first = newValue;
        this.twentyFirstCounter.first = newValue;
        this.twentySecondCounter.first = newValue;
        this.twentyThirdCounter.first = newValue;
        this.twentyFourthCounter.first = newValue;
        this.twentyFifthCounter.first = newValue;
        this.twentySixthCounter.first = newValue;
        this.twentySeventhCounter.first = newValue;
        this.twentyEighthCounter.first = newValue;
        // All assignments finish before any of the last nineteen entries is written, and they stay
        // on this object. A second call therefore writes those entries with its own newValue, not
        // with the values originally read.
        this.tenthCounter.writeTo(writer);
        this.eleventhCounter.writeTo(writer);
        this.twelfthCounter.writeTo(writer);
        this.thirteenthCounter.writeTo(writer);
        this.fourteenthCounter.writeTo(writer);
        this.fifteenthCounter.writeTo(writer);
        this.sixteenthCounter.writeTo(writer);
        this.seventeenthCounter.writeTo(writer);
        this.eighteenthCounter.writeTo(writer);
        this.nineteenthCounter.writeTo(writer);
        this.twentiethCounter.writeTo(writer);
        this.twentyFirstCounter.writeTo(writer);
        this.twentySecondCounter.writeTo(writer);
        this.twentyThirdCounter.writeTo(writer);
        this.twentyFourthCounter.writeTo(writer);
        this.twentyFifthCounter.writeTo(writer);
        this.twentySixthCounter.writeTo(writer);
        this.twentySeventhCounter.writeTo(writer);
        this.twentyEighthCounter.writeTo(writer);
	}

}
