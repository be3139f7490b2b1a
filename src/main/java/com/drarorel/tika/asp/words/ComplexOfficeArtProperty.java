/*
 * Gives OfficeArt properties that carry extra data beyond a plain integer a common base. Such a
 * property always reports itself complex, gives 0 as its integer value and keeps a flags word,
 * while subclasses read and write the extra data through readData and writeData.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

abstract class ComplexOfficeArtProperty extends OfficeArtProperty {
    protected ComplexOfficeArtProperty(int id, int flags) {
    	super(id);
        this.flags = flags;
    }

    @Override
    final boolean isComplex() {
        return true;
    }

    @Override
    final int getIntValue() {
        return 0;
    }

    abstract void readData(BinaryReader stream) throws Exception;
    abstract void writeData(LittleEndianWriter stream) throws Exception;
    
    final int getFlags() {
    	return flags;
    }
    
    final void setFlags(int value) {
    	flags = value;
    }
    
    private int flags;
}
