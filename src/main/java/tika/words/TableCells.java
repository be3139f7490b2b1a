/*
 * Holds fifteen PartRef cells that read fills and write emits in one matching declaration order.
 * Five hasPending checks each test a single cell for a positive second value. setCounter replaces
 * the first value of the leading cell, which is the first one written.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class TableCells {
    private PartRef cell0p = new PartRef();
    PartRef cell0o = new PartRef();
    private PartRef cell0n = new PartRef();
    private PartRef cell0m = new PartRef();
    PartRef cell0l = new PartRef();
    private PartRef cell0k = new PartRef();
    PartRef cell0j = new PartRef();
    private PartRef cell0i = new PartRef();
    private PartRef cell0h = new PartRef();
    private PartRef cell0g = new PartRef();
    private PartRef cell0f = new PartRef();
    private PartRef cell0e = new PartRef();
    private PartRef cell0d = new PartRef();
    private PartRef cell0c = new PartRef();
    private PartRef cell0b = new PartRef();

    /**
     * A second value of zero or below on cell0o gives false, and so does each sibling check for
     * its own cell.
     */
    final boolean hasPendingF(){
        if(cell0o.second > 0)
            return true;
        else
            return false;
    }

    final boolean hasPendingG(){
        if(cell0m.second > 0)
            return true;
        else
            return false;
    }

    final boolean hasPendingH(){
        if(cell0l.second > 0)
            return true;
        else
            return false;
    }

    final boolean hasPendingI(){
        if(cell0k.second > 0)
            return true;
        else
            return false;
    }

    final boolean hasPendingJ(){
        if(cell0i.second > 0)
            return true;
        else
            return false;
    }

    /**
     * Must keep the same sequence as write. Each cell consumes the next value from the stream, so
     * moving one call misplaces every cell after it.
     */
    final void read(StreamReader scanner) throws Exception{
        cell0p.readFrom(scanner);
        cell0o.readFrom(scanner);
        cell0n.readFrom(scanner);
        cell0m.readFrom(scanner);
        cell0l.readFrom(scanner);
        cell0k.readFrom(scanner);
        cell0j.readFrom(scanner);
        cell0i.readFrom(scanner);
        cell0h.readFrom(scanner);
        cell0g.readFrom(scanner);
        cell0f.readFrom(scanner);
        cell0e.readFrom(scanner);
        cell0d.readFrom(scanner);
        cell0c.readFrom(scanner);
        cell0b.readFrom(scanner);
    }

    /**
     * Writes cell0p first, so a counter given to setCounter reaches the stream only if it was set
     * before this call.
     */
    final void write(StreamWriter writer) throws Exception{
        cell0p.writeTo(writer);
        cell0o.writeTo(writer);
        cell0n.writeTo(writer);
        cell0m.writeTo(writer);
        cell0l.writeTo(writer);
        cell0k.writeTo(writer);
        cell0j.writeTo(writer);
        cell0i.writeTo(writer);
        cell0h.writeTo(writer);
        cell0g.writeTo(writer);
        cell0f.writeTo(writer);
        cell0e.writeTo(writer);
        cell0d.writeTo(writer);
        cell0c.writeTo(writer);
        cell0b.writeTo(writer);
    }

    /**
     * Changes only cell0p.first and leaves its second and all other cells untouched. The value
     * persists on this object for every later write.
     */
    final void setCounter(int counter){
        cell0p.first = counter;
    }
}
