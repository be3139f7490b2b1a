/*
 * Builds the property results for one paragraph by passing two byte streams of property records
 * through a SprmReader, which calls onCell back for each record. Records with opcode 1 go to the
 * PropertyReader, which writes into the paragraph collection and flags it was pointed at in load.
 * Records with opcode 5 go to the ObjectReader and fill a row collection that is created only when
 * one arrives. load must run before the getters, and each call replaces the previous results.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class DocumentContentReader implements CellCallback {
    private ParagraphAttrCollection paragraphProps;

    private ParseFlags docState;

    private PropertyCollection objectData;

    private SprmReader byteStreamReader;

    private ObjectReader objectReader;

    private PropertyReader propertyReader;


    DocumentContentReader(LoadContext context) throws Exception {
        this.byteStreamReader = new SprmReader(this, context.stream, context.flags);
        this.byteStreamReader.setAllowNested((context.flags >= 257));

        this.propertyReader = new PropertyReader(context);

        this.objectReader = new ObjectReader(context);
    }

    final void load(ParagraphGrpprl extPiece, byte[] sprmStream) throws Exception {
        this.paragraphProps = new ParagraphAttrCollection();
        this.docState = new ParseFlags();
        this.objectData = null;


        // The reader is pointed at the new collections before any record is read, so records from
        // this call cannot land in the previous paragraph's objects.
        this.propertyReader.setTarget(this.paragraphProps, this.docState);


        // The piece code goes in under key 1000 before either stream is read.
        this.paragraphProps.setLocal(1000, Integer.valueOf(extPiece.getCode()));


        this.byteStreamReader.read(extPiece.getData());


        // The piece's own data is read first, so records in sprmStream are handled after the
        // piece's records.
        this.byteStreamReader.read(sprmStream);


        // finish runs only when at least one opcode 5 record created the row collection during
        // this load.
        if (this.objectData != null)
            this.objectReader.finish();
    }

    final ParagraphAttrCollection getParagraphProps() {
        return this.paragraphProps;
    }

    final ParseFlags getDocState() {
        return this.docState;
    }

    final PropertyCollection getObjectData() {
        return this.objectData;
    }

    @Override
    public final boolean onCell(int flags, int opcode, int dataLen, BinaryReader data) throws Exception {
        switch (opcode) {
            case 1:
                return this.propertyReader.handleRecord(flags, opcode, dataLen, data);
            case 5:
                // Row properties are created on the first record that needs them.
                if (this.objectData == null) {
                    this.objectData = new PropertyCollection();
                    this.objectReader.setRowProperties(this.objectData);
                }


                return this.objectReader.handleRecord(flags, opcode, dataLen, data);
        }


        // Any other opcode is ignored and reported as true.
        return true;
    }
}
