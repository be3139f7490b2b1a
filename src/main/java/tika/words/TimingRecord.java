/*
 * Mutable record holding an offset, a start, an end and a duration as longs, plus a count, a level
 * and a visibility flag. Each field has its own getter and setter. Nothing is validated or
 * derived: the duration is stored on its own, not computed from start and end. Every field starts
 * at zero or false.
 */
package tika.words;

final class TimingRecord {
   final long getOffset() {
      return this.offset;
   }

   final void setOffset(long offset) {
      this.offset = offset;
   }

   final long getStartTime() {
      return this.startTime;
   }

   final void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   final long getEndTime() {
      return this.endTime;
   }

   final void setEndTime(long endTime) {
      this.endTime = endTime;
   }

   final long getDuration() {
      return this.duration;
   }

   final void setDuration(long duration) {
      this.duration = duration;
   }

   final int getCount() {
      return this.count;
   }

   final void setCount(int count) {
      this.count = count;
   }

   final int getLevel() {
      return this.level;
   }

   final void setLevel(int level) {
      this.level = level;
   }

   final boolean isVisible() {
      return this.visible;
   }

   final void setVisible(boolean visible) {
      this.visible = visible;
   }

   private long offset = 0L;
   private long startTime = 0L;
   private long endTime = 0L;
   private long duration = 0L;
   private int count;
   private int level;
   private boolean visible;
}
