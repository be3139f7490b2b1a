/*
 * Holds twenty-eight PartRef cells that read fills in declaration order and write emits in that
 * same order. On write, the first nine cells go out as they are. The nineteen trailing cells are
 * rewritten first: one is zeroed, and the rest take the caller's reference id as their first
 * value. hasPending looks only at the last cell's second value.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class RecordCells {
    private PartRef cellI = new PartRef();
    private PartRef cellH = new PartRef();
    private PartRef cellG = new PartRef();
    private PartRef cellF = new PartRef();
    PartRef cellE = new PartRef();
    PartRef cellD = new PartRef();
    PartRef cellC = new PartRef();
    PartRef cellB = new PartRef();
    PartRef cellA = new PartRef();
    private PartRef cellZ = new PartRef();
    private PartRef cellY = new PartRef();
    private PartRef cellX = new PartRef();
    private PartRef cellW = new PartRef();
    private PartRef cellV = new PartRef();
    private PartRef cellU = new PartRef();
    private PartRef cellT = new PartRef();
    private PartRef cellS = new PartRef();
    private PartRef cellR = new PartRef();
    private PartRef cellQ = new PartRef();
    private PartRef cellP = new PartRef();
    private PartRef cellO = new PartRef();
    private PartRef cellN = new PartRef();
    private PartRef cellM = new PartRef();
    private PartRef cellL = new PartRef();
    private PartRef cellK = new PartRef();
    private PartRef cellJ = new PartRef();
    private PartRef cellIa = new PartRef();
    private PartRef pendingCell = new PartRef();

    /**
     * Only a positive second counts, so zero or a negative value means nothing is pending. write
     * never assigns pendingCell.second, so this answer is the same before and after a write.
     */
    final boolean hasPending(){
        if(pendingCell.second > 0) {
            return true;
        }
        else
            return false;
    }

    /**
     * The call sequence here must mirror the one in write. Each cell takes the next value from the
     * stream, so reordering one call would misplace every cell after it.
     */
    final void read(StreamReader scanner) throws Exception{
        cellI.readFrom(scanner);
        cellH.readFrom(scanner);
        cellG.readFrom(scanner);
        cellF.readFrom(scanner);
        cellE.readFrom(scanner);
        cellD.readFrom(scanner);
        cellC.readFrom(scanner);
        cellB.readFrom(scanner);
        cellA.readFrom(scanner);
        cellZ.readFrom(scanner);
        cellY.readFrom(scanner);
        cellX.readFrom(scanner);
        cellW.readFrom(scanner);
        cellV.readFrom(scanner);
        cellU.readFrom(scanner);
        cellT.readFrom(scanner);
        cellS.readFrom(scanner);
        cellR.readFrom(scanner);
        cellQ.readFrom(scanner);
        cellP.readFrom(scanner);
        cellO.readFrom(scanner);
        cellN.readFrom(scanner);
        cellM.readFrom(scanner);
        cellL.readFrom(scanner);
        cellK.readFrom(scanner);
        cellJ.readFrom(scanner);
        cellIa.readFrom(scanner);
        pendingCell.readFrom(scanner);
    }

    /**
     * Changes the trailing cells before writing them, and the changes stay on this object, so any
     * later write or caller sees the rewritten values. Example: with referenceId 7, cellZ is
     * written with first and second both 0. The eighteen cells from cellY through pendingCell are
     * written with first 7 and their second unchanged.
     */
    final void write(StreamWriter writer, int referenceId) throws Exception {
        cellI.writeTo(writer);
        cellH.writeTo(writer);
        cellG.writeTo(writer);
        cellF.writeTo(writer);
        cellE.writeTo(writer);
        cellD.writeTo(writer);
        cellC.writeTo(writer);
        cellB.writeTo(writer);
        cellA.writeTo(writer);
        // The first trailing cell is cleared, the others are tagged with the reference id
        cellZ.first = 0;
        cellZ.second = 0;
        cellY.first = referenceId;
        cellX.first = referenceId;
        cellW.first = referenceId;
        cellV.first = referenceId;
        cellU.first = referenceId;
        cellT.first = referenceId;
        cellS.first = referenceId;
        cellR.first = referenceId;
        cellQ.first = referenceId;
        cellP.first = referenceId;
        cellO.first = referenceId;
        cellN.first = referenceId;
        cellM.first = referenceId;
        cellL.first = referenceId;
        cellK.first = referenceId;
        cellJ.first = referenceId;
        cellIa.first = referenceId;
        pendingCell.first = referenceId;
        // Writing only after all the assignments means each trailing cell goes out with its
        // updated first value, still in the order read expects.
        cellZ.writeTo(writer);
        cellY.writeTo(writer);
        cellX.writeTo(writer);
        cellW.writeTo(writer);
        cellV.writeTo(writer);
        cellU.writeTo(writer);
        cellT.writeTo(writer);
        cellS.writeTo(writer);
        cellR.writeTo(writer);
        cellQ.writeTo(writer);
        cellP.writeTo(writer);
        cellO.writeTo(writer);
        cellN.writeTo(writer);
        cellM.writeTo(writer);
        cellL.writeTo(writer);
        cellK.writeTo(writer);
        cellJ.writeTo(writer);
        cellIa.writeTo(writer);
        pendingCell.writeTo(writer);
    }
}
