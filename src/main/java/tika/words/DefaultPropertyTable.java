/*
 * Shared table of default values for property keys 0 to 34, built once when the class loads and
 * reached only through getInstance.
 */
package tika.words;

final class DefaultPropertyTable extends PropertyBag2 {
   private DefaultPropertyTable() {
      // Defaults mix types per key: ints, booleans, a double, an empty string, Percent and
      // LineFormat objects, and nulls; key 28 gets no entry.
      this.setItem(0, 0);
      this.setItem(1, false);
      this.setItem(2, 0.0D);
      this.setItem(3, "");
      this.setItem(4, 0);
      this.setItem(5, false);
      this.setItem(6, false);
      this.setItem(7, false);
      this.setItem(8, new Percent());
      this.setItem(9, false);
      this.setItem(10, 0);
      this.setItem(11, false);
      this.setItem(12, false);
      this.setItem(13, true);
      this.setItem(14, Integer.MIN_VALUE);
      this.setItem(15, new Percent());
      this.setItem(16, 0);
      // Key 17 is the only Percent built with an explicit argument, 1800.
      this.setItem(17, new Percent(1800));
      this.setItem(18, 0);
      this.setItem(19, null);
      this.setItem(20, new LineFormat());
      this.setItem(21, null);
      this.setItem(22, null);
      this.setItem(23, null);
      this.setItem(24, null);
      this.setItem(25, null);
      this.setItem(26, null);
      this.setItem(27, null);
      this.setItem(29, null);
      this.setItem(30, false);
      this.setItem(31, new LineFormat());
      this.setItem(32, false);
      this.setItem(33, false);
      this.setItem(34, null);
   }

   static DefaultPropertyTable getInstance() {
      return instance;
   }

   private static DefaultPropertyTable instance = new DefaultPropertyTable();
}
