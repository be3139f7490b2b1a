/*
 * Record whose body is two 32-bit integers, read and written in the same first-then-second order;
 * the constructor passes 61460 and 0 to the base record.
 */
package tika.words;

final class PairRecord2 extends OfficeArtRecord {
   private int first;
   private int second;

   PairRecord2() {
      super(61460, 0);
   }

   @Override
   protected final void readBody(tika.words.internal.StreamReader reader) throws Exception {
      this.first = reader.readInt32();
      this.second = reader.readInt32();
   }

   @Override
   protected final void writeBody(RecordWriter2 writer) throws Exception {
      writer.write(this.first);
      writer.write(this.second);
   }
}
