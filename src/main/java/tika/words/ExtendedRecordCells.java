/*
 * Holds twenty-eight PartRef cells that read fills from a StreamReader and write sends to a
 * StreamWriter in one fixed sequence, so each cell keeps the same position in both directions.
 * Five hasPending checks each report whether any cell in a small group has a positive second
 * value. Some cells are package-visible, so other classes in the package can inspect or change
 * them between read and write. Calls on one instance share these cells as their only state.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class ExtendedRecordCells {
    /**
     * Every cell is created up front, so read fills each one in place and write never meets a null
     * cell, even on an instance that was never read.
     */
    private PartRef cellA0 = new PartRef();
    PartRef cell09 = new PartRef();
    private PartRef cell08 = new PartRef();
    private PartRef cell07 = new PartRef();
    PartRef cell06 = new PartRef();
    PartRef cell05 = new PartRef();
    PartRef cell04 = new PartRef();
    PartRef cell03 = new PartRef();
    private PartRef cell02 = new PartRef();
    PartRef cell01 = new PartRef();
    PartRef cell00 = new PartRef();

    private PartRef cellZZ = new PartRef();
    private PartRef cellYY = new PartRef();
    private PartRef cellXX = new PartRef();
    private PartRef cellWW = new PartRef();

    private PartRef cellVV = new PartRef();
    private PartRef cellUU = new PartRef();
    private PartRef cellTT = new PartRef();

    PartRef cellSS = new PartRef();
    PartRef cellRR = new PartRef();

    private PartRef cellQQ = new PartRef();
    private PartRef cellPP = new PartRef();
    private PartRef cellOO = new PartRef();
    private PartRef cellNN = new PartRef();
    private PartRef cellMM = new PartRef();
    private PartRef cellLL = new PartRef();
    private PartRef cellKK = new PartRef();
    private PartRef cellJJ = new PartRef();

    /**
     * Consumes cells strictly in declaration order, and this sequence must stay identical to the
     * one in write: inserting, dropping or swapping a call shifts every later cell into the wrong
     * field. If a readFrom call throws, the cells before it already hold new values and the rest
     * keep their old ones.
     */
    final void read(StreamReader scanner) throws Exception{
        cellA0.readFrom(scanner);
        cell09.readFrom(scanner);
        cell08.readFrom(scanner);
        cell07.readFrom(scanner);
        cell06.readFrom(scanner);
        cell05.readFrom(scanner);
        cell04.readFrom(scanner);
        cell03.readFrom(scanner);
        cell02.readFrom(scanner);
        cell01.readFrom(scanner);
        cell00.readFrom(scanner);
        cellZZ.readFrom(scanner);
        cellYY.readFrom(scanner);
        cellXX.readFrom(scanner);
        cellWW.readFrom(scanner);
        cellVV.readFrom(scanner);
        cellUU.readFrom(scanner);
        cellTT.readFrom(scanner);
        cellSS.readFrom(scanner);
        cellRR.readFrom(scanner);
        cellQQ.readFrom(scanner);
        cellPP.readFrom(scanner);
        cellOO.readFrom(scanner);
        cellNN.readFrom(scanner);
        cellMM.readFrom(scanner);
        cellLL.readFrom(scanner);
        cellKK.readFrom(scanner);
        cellJJ.readFrom(scanner);
    }

    /**
     * Tests only the second value, so a cell whose second is zero or negative counts as not
     * pending.
     */
    final boolean hasPendingA(){
        if(cell02.second > 0)
            return true;
        else
            return false;
    }

    final boolean hasPendingB(){
        if((cell07.second > 0) ||
                (cell08.second > 0))
            return true;
        else
            return false;
    }

    final boolean hasPendingC(){
        if(cellMM.second > 0)
            return true;
        else
            return false;
    }

    /**
     * True when at least one of the three cells has a positive second. For example, seconds 0, 0
     * and 3 give true, and seconds 0, 0 and 0 give false.
     */
    final boolean hasPendingD(){
        if((cellVV.second > 0) ||
                (cellUU.second > 0) ||
                (cellTT.second > 0))
            return true;
        else
            return false;
    }

    final boolean hasPendingE(){
        if((cellYY.second > 0) ||
                (cellXX.second > 0) ||
                (cellWW.second > 0))
            return true;
        else
            return false;
    }

    /**
     * Emits the same twenty-eight cells in the same order that read consumed them, and assigns no
     * cell value beforehand.
     */
    final void write(StreamWriter writer) throws Exception{
        cellA0.writeTo(writer);
        cell09.writeTo(writer);
        cell08.writeTo(writer);
        cell07.writeTo(writer);
        cell06.writeTo(writer);
        cell05.writeTo(writer);
        cell04.writeTo(writer);
        cell03.writeTo(writer);
        cell02.writeTo(writer);
        cell01.writeTo(writer);
        cell00.writeTo(writer);
        cellZZ.writeTo(writer);
        cellYY.writeTo(writer);
        cellXX.writeTo(writer);
        cellWW.writeTo(writer);
        cellVV.writeTo(writer);
        cellUU.writeTo(writer);
        cellTT.writeTo(writer);
        cellSS.writeTo(writer);
        cellRR.writeTo(writer);
        cellQQ.writeTo(writer);
        cellPP.writeTo(writer);
        cellOO.writeTo(writer);
        cellNN.writeTo(writer);
        cellMM.writeTo(writer);
        cellLL.writeTo(writer);
        cellKK.writeTo(writer);
        cellJJ.writeTo(writer);
    }
}
