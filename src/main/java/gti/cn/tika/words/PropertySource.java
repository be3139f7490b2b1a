/*
 * Keeps one shared table of default values keyed by numeric property keys, filled once by the
 * static initializer, along with typed getters that each read a single key. Each getter calls the
 * inherited lookup with a decimal key and casts the result to Boolean, Integer or Double, while
 * the static block writes the same keys in hexadecimal. getDefaults hands the shared table to
 * FillSource, and the static getProperty reads from it directly. The field is declared above the
 * static block, so Java initializes it first and every setProperty call in the block goes to an
 * existing instance.
 */
package gti.cn.tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

/**
 * Default property values, looked up by numeric property key.
 */
class PropertySource extends FillSource {
    
    /**
     * The single table that every PropertySource shares through getDefaults, populated only by the
     * static block below. It must stay above that block in the source, because static initializers
     * run in textual order and a later declaration would leave it null when the first setProperty
     * runs. For this instance itself, getDefaults returns the same object.
     */
    private static PropertySource defaults = new PropertySource();

    /**
     * Key 944 is 0x03B0 in the static block, where it is set to Boolean.TRUE, so with only the
     * default in play this returns true. If lookup gave null, booleanValue would throw a
     * NullPointerException, and a non-Boolean value would throw a ClassCastException at the cast.
     */
    final boolean isLayoutLocked() {
        return ((Boolean)lookup(944)).booleanValue();
    }

    /**
     * Key 954 is 0x03BA, whose default is Boolean.FALSE. Like every getter here, it relies on the
     * stored value being exactly the type it casts to.
     */
    final boolean getBehindText() {
        return ((Boolean)lookup(954)).booleanValue();
    }
    
    /**
     * Key 4154 is 0x103A, set to Integer 0, so the default result is 0.
     */
    final int getZOrder() {
        return ((Integer)lookup(4154)).intValue();
    }
    
    /**
     * Key 4097 is 0x1001, whose default is Integer 3. isInline builds on this value.
     */
    final int getWrapType() {
        return ((Integer)lookup(4097)).intValue();
    }

    /**
     * Key 4098 is 0x1002, set to Integer 0.
     */
    final int getWrapSide() {
        return ((Integer)lookup(4098)).intValue();
    }
    
    /**
     * Key 911 is 0x038F, default Integer 0. The four alignment and relative-position getters read
     * the adjacent keys 911 to 914 (0x038F to 0x0392).
     */
    final int getHorizontalAlignment() {
        return ((Integer)lookup(911)).intValue();
    }

    /**
     * Key 913 is 0x0391, default Integer 0.
     */
    final int getVerticalAlignment() {
        return ((Integer)lookup(913)).intValue();
    }
    
    /**
     * Key 912 is 0x0390, default Integer 2.
     */
    final int getRelativeHorizontalPosition() {
        return ((Integer)lookup(912)).intValue();
    }
    
    /**
     * Key 914 is 0x0392, default Integer 2.
     */
    final int getRelativeVerticalPosition() {
        return ((Integer)lookup(914)).intValue();
    }

    /**
     * Key 4129 is 0x1021, stored as Double.valueOf(0.0d). Because the cast is to Double, storing
     * an Integer under this key would throw a ClassCastException.
     */
    final double getLeft() {
        return ((Double)lookup(4129)).doubleValue();
    }
    
    /**
     * Key 4130 is 0x1022, also a Double 0.0 by default.
     */
    final double getTop() {
        return ((Double)lookup(4130)).doubleValue();
    }
    
    /**
     * Derived from getWrapType instead of a key of its own. When key 4097 resolves to its default
     * of 3, the comparison fails and this returns false.
     */
    final boolean isInline() {
        // wrap type 0 means inline
        return getWrapType() == 0;
    }

    static {
        // Every value in this block is boxed (Integer, Boolean, Double, String, ColorValue,
        // Border) or null. The type chosen per key fixes which cast a getter for that key must
        // use.
        defaults.setProperty(0x0004, Integer.valueOf(0));
        
        // A run of consecutive keys, 0x0077 to 0x007F, that all default to Boolean.FALSE.
        defaults.setProperty(0x0077, Boolean.FALSE);
        defaults.setProperty(0x0078, Boolean.FALSE);
        defaults.setProperty(0x0079, Boolean.FALSE);
        defaults.setProperty(0x007A, Boolean.FALSE);
        defaults.setProperty(0x007B, Boolean.FALSE);
        defaults.setProperty(0x007C, Boolean.FALSE);
        defaults.setProperty(0x007D, Boolean.FALSE);
        defaults.setProperty(0x007E, Boolean.FALSE);
        defaults.setProperty(0x007F, Boolean.FALSE);
        
        defaults.setProperty(0x0080, Integer.valueOf(0));
        // These values pass through CollectionUtil.toLength and are then wrapped with
        // Integer.valueOf, so they are stored as Integer and must be read with an Integer cast.
        // The pairs 0x0081/0x0083 and 0x0082/0x0084 receive equal values.
        defaults.setProperty(0x0081, Integer.valueOf(CollectionUtil.toLength(7.2d)));
        defaults.setProperty(0x0083, Integer.valueOf(CollectionUtil.toLength(7.2d)));
        defaults.setProperty(0x0082, Integer.valueOf(CollectionUtil.toLength(3.6d)));
        defaults.setProperty(0x0084, Integer.valueOf(CollectionUtil.toLength(3.6d)));
        
        defaults.setProperty(0x0085, Integer.valueOf(0));
        defaults.setProperty(0x0086, Integer.valueOf(0));
        defaults.setProperty(0x0087, Integer.valueOf(0));
        
        defaults.setProperty(0x0088, Integer.valueOf(0));
        defaults.setProperty(0x0089, Integer.valueOf(0));
        defaults.setProperty(0x008A, Integer.valueOf(0));
        
        // In this Boolean run, only the first key (0x00BB) is TRUE.
        defaults.setProperty(0x00BB, Boolean.TRUE);
        defaults.setProperty(0x00BC, Boolean.FALSE);
        defaults.setProperty(0x00BD, Boolean.FALSE);
        defaults.setProperty(0x00BE, Boolean.FALSE);
        defaults.setProperty(0x00BF, Boolean.FALSE);
        
        defaults.setProperty(0x00C0, "");
        defaults.setProperty(0x00C1, "");
        
        defaults.setProperty(0x00C2, Integer.valueOf(1));
        // These keys go through CollectionUtil.toPoints instead of holding a literal, and the
        // result is still stored as an Integer.
        defaults.setProperty(0x00C3, Integer.valueOf(CollectionUtil.toPoints(36.0d)));
        defaults.setProperty(0x00C4, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        
        defaults.setProperty(0x00C5, "Arial");
        
        // Sixteen consecutive keys, 0x00F0 to 0x00FF, all default to Boolean.FALSE.
        defaults.setProperty(0x00F0, Boolean.FALSE);
        defaults.setProperty(0x00F1, Boolean.FALSE);
        defaults.setProperty(0x00F2, Boolean.FALSE);
        defaults.setProperty(0x00F3, Boolean.FALSE);
        defaults.setProperty(0x00F4, Boolean.FALSE);
        defaults.setProperty(0x00F5, Boolean.FALSE);
        defaults.setProperty(0x00F6, Boolean.FALSE);
        defaults.setProperty(0x00F7, Boolean.FALSE);
        defaults.setProperty(0x00F8, Boolean.FALSE);
        defaults.setProperty(0x00F9, Boolean.FALSE);
        defaults.setProperty(0x00FA, Boolean.FALSE);
        defaults.setProperty(0x00FB, Boolean.FALSE);
        defaults.setProperty(0x00FC, Boolean.FALSE);
        defaults.setProperty(0x00FD, Boolean.FALSE);
        defaults.setProperty(0x00FE, Boolean.FALSE);
        defaults.setProperty(0x00FF, Boolean.FALSE);
        
        defaults.setProperty(0x0100, Integer.valueOf(0));
        defaults.setProperty(0x0101, Integer.valueOf(0));
        defaults.setProperty(0x0102, Integer.valueOf(0));
        defaults.setProperty(0x0103, Integer.valueOf(0));
        // 0x0105 is set before 0x0104. Here, as elsewhere in the block, calls do not follow key
        // order.
        defaults.setProperty(0x0105, Integer.valueOf(0));
        defaults.setProperty(0x0104, Integer.valueOf(0));
        
        defaults.setProperty(0x0194, Integer.valueOf(0));
        defaults.setProperty(0x0192, Integer.valueOf(0));
        defaults.setProperty(0x0191, Integer.valueOf(0));
        defaults.setProperty(0x0193, Integer.valueOf(0));
        
        defaults.setProperty(0x0187, "");
        
        // ColorValue.BLACK is a shared constant, and keys 0x0287 and 0x0288 below receive the same
        // reference.
        defaults.setProperty(0x0107, ColorValue.BLACK);
        defaults.setProperty(0x0108, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        defaults.setProperty(0x0109, Integer.valueOf(0));
        defaults.setProperty(0x010A, Integer.valueOf(0));
        
        defaults.setProperty(0x013C, Boolean.FALSE);
        defaults.setProperty(0x013D, Boolean.FALSE);
        defaults.setProperty(0x013E, Boolean.FALSE);
        defaults.setProperty(0x013F, Boolean.FALSE);
        
        // These keys get an explicit null instead of a typed value. A getter added for any of them
        // must check for null before unboxing, or the unboxing would throw.
        defaults.setProperty(0x0145, null);
        defaults.setProperty(0x0146, null);
        defaults.setProperty(0x0147, Integer.valueOf(0));
        defaults.setProperty(0x0148, Integer.valueOf(0));
        defaults.setProperty(0x0149, Integer.valueOf(0));
        defaults.setProperty(0x014A, Integer.valueOf(0));
        defaults.setProperty(0x014B, Integer.valueOf(0));
        defaults.setProperty(0x014C, Integer.valueOf(0));
        defaults.setProperty(0x014D, Integer.valueOf(0));
        defaults.setProperty(0x014E, Integer.valueOf(0));
        defaults.setProperty(0x014F, Integer.valueOf(0));
        defaults.setProperty(0x0150, Integer.valueOf(0));
        defaults.setProperty(0x0151, null);
        defaults.setProperty(0x0152, null);
        defaults.setProperty(0x0153, Integer.valueOf(0));
        defaults.setProperty(0x0154, Integer.valueOf(0));
        defaults.setProperty(0x0155, null);
        defaults.setProperty(0x0156, null);
        defaults.setProperty(0x0157, null);
        defaults.setProperty(0x0158, Integer.valueOf(0));
        
        // A mixed Boolean group: 0x017A, 0x017B, 0x017C and 0x017F are TRUE, and 0x017D and 0x017E
        // are FALSE.
        defaults.setProperty(0x017A, Boolean.TRUE);
        defaults.setProperty(0x017B, Boolean.TRUE);
        defaults.setProperty(0x017C, Boolean.TRUE);
        defaults.setProperty(0x017D, Boolean.FALSE);
        defaults.setProperty(0x017E, Boolean.FALSE);
        defaults.setProperty(0x017F, Boolean.TRUE);

        defaults.setProperty(0x0180, Integer.valueOf(0));
        // ColorValue.AUTO is the default for 0x0181 and 0x0183, each paired with a toPoints(1.0d)
        // value on the following key.
        defaults.setProperty(0x0181, ColorValue.AUTO);
        defaults.setProperty(0x0182, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        
        defaults.setProperty(0x0183, ColorValue.AUTO);
        defaults.setProperty(0x0184, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        
        defaults.setProperty(0x018B, Integer.valueOf(0));
        defaults.setProperty(0x018C, Integer.valueOf(0));
        defaults.setProperty(0x018D, Integer.valueOf(0));
        defaults.setProperty(0x018E, Integer.valueOf(0));
        defaults.setProperty(0x018F, Integer.valueOf(0));
        defaults.setProperty(0x0190, Integer.valueOf(0));
        
        defaults.setProperty(0x0195, Integer.valueOf(0));
        defaults.setProperty(0x0196, Integer.valueOf(0));
        defaults.setProperty(0x0197, null);
        defaults.setProperty(0x0198, Integer.valueOf(0));
        defaults.setProperty(0x0199, Integer.valueOf(0));
        defaults.setProperty(0x019A, Integer.valueOf(0));
        defaults.setProperty(0x019B, Integer.valueOf(0));
        
        defaults.setProperty(0x01B9, Boolean.FALSE);
        defaults.setProperty(0x01BA, Boolean.FALSE);
        defaults.setProperty(0x01BB, Boolean.TRUE);
        defaults.setProperty(0x01BC, Boolean.TRUE);
        defaults.setProperty(0x01BD, Boolean.TRUE);
        defaults.setProperty(0x01BE, Boolean.FALSE);
        defaults.setProperty(0x01BF, Boolean.FALSE);
        // This group mixes ColorValue.DEFAULT, ColorValue.AUTO, toPoints results, literal Integers
        // and a null at 0x01CF, so each key needs its own cast.
        defaults.setProperty(0x01C0, ColorValue.DEFAULT);
        defaults.setProperty(0x01C1, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        defaults.setProperty(0x01C2, ColorValue.AUTO);
        defaults.setProperty(0x01C4, Integer.valueOf(0));
        defaults.setProperty(0x01CA, Integer.valueOf(0));
        defaults.setProperty(0x01CB, Integer.valueOf(9525));
        defaults.setProperty(0x01CD, Integer.valueOf(0));
        defaults.setProperty(0x01CE, Integer.valueOf(0));
        defaults.setProperty(0x01CF, null);
        defaults.setProperty(0x01D0, Integer.valueOf(0));
        defaults.setProperty(0x01D1, Integer.valueOf(0));
        defaults.setProperty(0x01D2, Integer.valueOf(1));
        defaults.setProperty(0x01D3, Integer.valueOf(1));
        defaults.setProperty(0x01D4, Integer.valueOf(1));
        defaults.setProperty(0x01D5, Integer.valueOf(1));
        defaults.setProperty(0x01D6, Integer.valueOf(2));
        defaults.setProperty(0x01D7, Integer.valueOf(2));
        
        defaults.setProperty(0x01FB, Boolean.FALSE);
        defaults.setProperty(0x01FC, Boolean.TRUE);
        defaults.setProperty(0x01FD, Boolean.TRUE);
        defaults.setProperty(0x01FE, Boolean.TRUE);
        defaults.setProperty(0x01FF, Boolean.FALSE);
        defaults.setProperty(0x01F9, Boolean.FALSE);
        defaults.setProperty(0x0200, Integer.valueOf(0));
        // Two newly constructed ColorValue objects, each built from three integer arguments,
        // unlike the shared constants used elsewhere.
        defaults.setProperty(0x0201, new ColorValue(128,128,128));
        defaults.setProperty(0x0202, new ColorValue(203,203,203));
        defaults.setProperty(0x0204, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        // Literal Integers such as 25400 are stored exactly as written, with no CollectionUtil
        // conversion applied.
        defaults.setProperty(0x0205, Integer.valueOf(25400));
        defaults.setProperty(0x0206, Integer.valueOf(25400));
        defaults.setProperty(0x0207, Integer.valueOf(0));
        defaults.setProperty(0x0208, Integer.valueOf(0));
        defaults.setProperty(0x0209, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        defaults.setProperty(0x020A, Integer.valueOf(0));
        defaults.setProperty(0x020B, Integer.valueOf(0));
        defaults.setProperty(0x020C, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        defaults.setProperty(0x020D, Integer.valueOf(0));
        defaults.setProperty(0x020E, Integer.valueOf(0));
        defaults.setProperty(0x020F, Integer.valueOf(256));
        defaults.setProperty(0x0210, Integer.valueOf(0));
        defaults.setProperty(0x0211, Integer.valueOf(0));
        
        defaults.setProperty(0x023E, Boolean.FALSE);
        defaults.setProperty(0x023F, Boolean.FALSE);
        // Keys 0x0243 and 0x0246 both hold 65536, and 0x024A and 0x024B both hold 32768.
        defaults.setProperty(0x0240, Integer.valueOf(1));
        defaults.setProperty(0x0241, Integer.valueOf(0));
        defaults.setProperty(0x0242, Integer.valueOf(0));
        defaults.setProperty(0x0243, Integer.valueOf(65536));
        defaults.setProperty(0x0244, Integer.valueOf(0));
        defaults.setProperty(0x0245, Integer.valueOf(0));
        defaults.setProperty(0x0246, Integer.valueOf(65536));
        defaults.setProperty(0x0247, Integer.valueOf(0));
        defaults.setProperty(0x0248, Integer.valueOf(0));
        defaults.setProperty(0x0249, Integer.valueOf(256));
        defaults.setProperty(0x024A, Integer.valueOf(32768));
        defaults.setProperty(0x024B, Integer.valueOf(32768));
        
        defaults.setProperty(0x027F, Boolean.FALSE);
        defaults.setProperty(0x0280, Integer.valueOf(0));
        // Integer literals that hold a single value each, with two ColorValue.BLACK entries at the
        // end of the group.
        defaults.setProperty(0x0281, Integer.valueOf(65536));
        defaults.setProperty(0x0282, Integer.valueOf(5));
        defaults.setProperty(0x0283, Integer.valueOf(12700));
        defaults.setProperty(0x0284, Integer.valueOf(0));
        defaults.setProperty(0x0285, Integer.valueOf(457200));
        defaults.setProperty(0x0286, Integer.valueOf(0));
        defaults.setProperty(0x0287, ColorValue.BLACK);
        defaults.setProperty(0x0288, ColorValue.BLACK);
        
        defaults.setProperty(0x02BC, Boolean.FALSE);
        defaults.setProperty(0x02BD, Boolean.FALSE);
        defaults.setProperty(0x02BE, Boolean.FALSE);
        defaults.setProperty(0x02BF, Boolean.TRUE);
        defaults.setProperty(0x02C0, Integer.valueOf(0));
        defaults.setProperty(0x02C1, Integer.valueOf(0));
        defaults.setProperty(0x02C2, Integer.valueOf(100));
        defaults.setProperty(0x02C3, Integer.valueOf(0));
        defaults.setProperty(0x02C4, Integer.valueOf(0));
        defaults.setProperty(0x02C5, Integer.valueOf(0));
        defaults.setProperty(0x02C6, Integer.valueOf(0));
        defaults.setProperty(0x02C7, Integer.valueOf(0));
        defaults.setProperty(0x02C8, Integer.valueOf(0));
        defaults.setProperty(0x02C9, Integer.valueOf(0));
        // Several keys in this run are negative (0x02CC, 0x02CF, 0x02D0, 0x02D7). Any code reading
        // them must treat them as signed int values.
        defaults.setProperty(0x02CA, Integer.valueOf(30000));
        defaults.setProperty(0x02CB, Integer.valueOf(1250000));
        defaults.setProperty(0x02CC, Integer.valueOf(-1250000));
        defaults.setProperty(0x02CD, Integer.valueOf(9000000));
        defaults.setProperty(0x02CE, Integer.valueOf(32768));
        defaults.setProperty(0x02CF, Integer.valueOf(-32768));
        defaults.setProperty(0x02D0, Integer.valueOf(-8847360));
        defaults.setProperty(0x02D1, Integer.valueOf(50));
        defaults.setProperty(0x02D2, Integer.valueOf(20000));
        defaults.setProperty(0x02D3, Integer.valueOf(50000));
        defaults.setProperty(0x02D4, Integer.valueOf(0));
        defaults.setProperty(0x02D5, Integer.valueOf(10000));
        defaults.setProperty(0x02D6, Integer.valueOf(38000));
        defaults.setProperty(0x02D7, Integer.valueOf(-50000));
        defaults.setProperty(0x02D8, Integer.valueOf(0));
        defaults.setProperty(0x02D9, Integer.valueOf(10000));
        defaults.setProperty(0x02DA, Integer.valueOf(38000));
        
        defaults.setProperty(0x02FB, Boolean.TRUE);
        defaults.setProperty(0x02FC, Boolean.FALSE);
        defaults.setProperty(0x02FD, Boolean.TRUE);
        defaults.setProperty(0x02FE, Boolean.TRUE);
        defaults.setProperty(0x02FF, Boolean.FALSE);
        
        // A short Integer run whose first key holds 3 and the next three hold 1.
        defaults.setProperty(0x0303, Integer.valueOf(3));
        defaults.setProperty(0x0304, Integer.valueOf(1));
        defaults.setProperty(0x0305, Integer.valueOf(1));
        defaults.setProperty(0x0306, Integer.valueOf(1));
        
        defaults.setProperty(0x0309, Integer.valueOf(0));
        defaults.setProperty(0x030A, Integer.valueOf(0));
        
        defaults.setProperty(0x033A, Boolean.FALSE);
        defaults.setProperty(0x033B, Boolean.FALSE);
        defaults.setProperty(0x033C, Boolean.FALSE);
        defaults.setProperty(0x033E, Boolean.FALSE);
        
        defaults.setProperty(0x0340, Integer.valueOf(3));
        // CollectionUtil.toIndex is applied to 6 and 9 here, while the keys next to them hold
        // plain literals 3 and 0.
        defaults.setProperty(0x0341, Integer.valueOf(CollectionUtil.toIndex(6)));
        defaults.setProperty(0x0342, Integer.valueOf(0));
        defaults.setProperty(0x0343, Integer.valueOf(3));
        defaults.setProperty(0x0344, Integer.valueOf(CollectionUtil.toIndex(9)));
        defaults.setProperty(0x0345, Integer.valueOf(0));
        
        defaults.setProperty(0x0379, Boolean.FALSE);
        defaults.setProperty(0x037A, Boolean.FALSE);
        defaults.setProperty(0x037B, Boolean.TRUE);
        defaults.setProperty(0x037C, Boolean.FALSE);
        defaults.setProperty(0x037D, Boolean.FALSE);
        defaults.setProperty(0x037E, Boolean.FALSE);
        defaults.setProperty(0x037F, Boolean.FALSE);
        defaults.setProperty(0x0380, "");
        defaults.setProperty(0x0381, "");
        // 0x103D sits among the 0x038x keys, far outside the range of its neighbours. Its position
        // in the block does not follow key order.
        defaults.setProperty(0x103D, "");
        defaults.setProperty(0x0382, "");
        // 0x0383 is null, unlike the String defaults around it.
        defaults.setProperty(0x0383, null);
        
        // 0x0384 and 0x0386 share the same toIndex(9) result, and 0x0385 and 0x0387 are zero.
        defaults.setProperty(0x0384, Integer.valueOf(CollectionUtil.toIndex(9)));
        defaults.setProperty(0x0385, Integer.valueOf(0));
        defaults.setProperty(0x0386, Integer.valueOf(CollectionUtil.toIndex(9)));
        defaults.setProperty(0x0387, Integer.valueOf(0));
        
        defaults.setProperty(0x038D, "");
        defaults.setProperty(0x038E, "");
        // The keys read by the alignment and relative-position getters. 0x038F (911) and 0x0391
        // (913) hold 0, and 0x0390 (912) and 0x0392 (914) hold 2. They are written out of numeric
        // order.
        defaults.setProperty(0x038F, Integer.valueOf(0));
        defaults.setProperty(0x0391, Integer.valueOf(0));
        defaults.setProperty(0x0390, Integer.valueOf(2));
        defaults.setProperty(0x0392, Integer.valueOf(2));
        
        defaults.setProperty(0x0393, Integer.valueOf(1000));
        defaults.setProperty(0x0394, Integer.valueOf(0));
        defaults.setProperty(0x0397, "");
        
        // 0x03B0 (944) is the key behind isLayoutLocked, so its default is true. 0x03BA (954),
        // further down, backs getBehindText with FALSE.
        defaults.setProperty(0x03B0, Boolean.TRUE);
        defaults.setProperty(0x03B1, Boolean.FALSE);
        defaults.setProperty(0x03B2, Boolean.FALSE);
        defaults.setProperty(0x03B3, Boolean.FALSE);
        defaults.setProperty(0x03B4, Boolean.FALSE);
        defaults.setProperty(0x03B6, Boolean.TRUE);
        defaults.setProperty(0x03B7, Boolean.FALSE);
        defaults.setProperty(0x03B8, Boolean.FALSE);
        defaults.setProperty(0x03B9, Boolean.FALSE);
        defaults.setProperty(0x03BA, Boolean.FALSE);
        defaults.setProperty(0x03BB, Boolean.FALSE);
        defaults.setProperty(0x03BC, Boolean.FALSE);
        defaults.setProperty(0x03BD, Boolean.FALSE);
        defaults.setProperty(0x03BE, Boolean.FALSE);
        defaults.setProperty(0x03BF, Boolean.TRUE);
        
        // 0x0500 defaults to -1, the only negative entry in this group.
        defaults.setProperty(0x0500, Integer.valueOf(-1));
        defaults.setProperty(0x0501, Integer.valueOf(0));
        // 0x0504 and 0x0508 are null and sit between Integer entries, so any reader of them must
        // handle null.
        defaults.setProperty(0x0504, null);
        defaults.setProperty(0x0505, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        defaults.setProperty(0x0506, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        defaults.setProperty(0x0507, Integer.valueOf(12));
        defaults.setProperty(0x0508, null);
        defaults.setProperty(0x0509, Integer.valueOf(CollectionUtil.toPoints(1.0d)));
        
        defaults.setProperty(0x053C, Boolean.FALSE);
        defaults.setProperty(0x053D, Boolean.FALSE);
        defaults.setProperty(0x053E, Boolean.FALSE);
        defaults.setProperty(0x053F, Boolean.FALSE);
        
        // This group holds the defaults read by getWrapType and getWrapSide: 0x1001 (4097) holds
        // 3, and 0x1002 (4098) holds 0. With 3 stored at 0x1001, isInline is false under the
        // defaults.
        defaults.setProperty(0x1000, Integer.valueOf(0));
        defaults.setProperty(0x1001, Integer.valueOf(3));
        defaults.setProperty(0x1002, Integer.valueOf(0));
        defaults.setProperty(0x1003, Boolean.FALSE);
        defaults.setProperty(0x101D, Integer.valueOf(0));
        defaults.setProperty(0x101E, Integer.valueOf(0));
        // 0x101F and 0x1020 are equal Integer literals.
        defaults.setProperty(0x101F, Integer.valueOf(21600));
        defaults.setProperty(0x1020, Integer.valueOf(21600));
        
        defaults.setProperty(0x1006, null);
        defaults.setProperty(0x1007, "");
        defaults.setProperty(0x1008, "");
        // Each of the four keys receives its own newly constructed Border, so no two of them share
        // an instance.
        defaults.setProperty(0x100A, new Border());
        defaults.setProperty(0x100B, new Border());
        defaults.setProperty(0x100C, new Border());
        defaults.setProperty(0x100D, new Border());
        defaults.setProperty(0x100F, null);
        defaults.setProperty(0x100E, null);
        defaults.setProperty(0x1010, null);
        defaults.setProperty(0x1011, "");
        defaults.setProperty(0x1012, "");
        defaults.setProperty(0x1013, "");
        defaults.setProperty(0x1014, Boolean.FALSE);
        defaults.setProperty(0x1015, Boolean.FALSE);
        defaults.setProperty(0x1016, Integer.valueOf(0));
        defaults.setProperty(0x1017, Integer.valueOf(0));
        defaults.setProperty(0x1018, "");
        // 0x1019 and 0x101A both hold 255.
        defaults.setProperty(0x1019, Integer.valueOf(255));
        defaults.setProperty(0x101A, Integer.valueOf(255));
        defaults.setProperty(0x101C, Integer.valueOf(0));
        
        // Double defaults. 0x1021 (4129) and 0x1022 (4130) are the keys getLeft and getTop cast to
        // Double. Keeping them as Double.valueOf instead of Integer is what lets those casts
        // succeed.
        defaults.setProperty(0x1021, Double.valueOf(0.0d));
        defaults.setProperty(0x1022, Double.valueOf(0.0d));
        defaults.setProperty(0x1023, Double.valueOf(0.0d));
        defaults.setProperty(0x1024, Double.valueOf(0.0d));
        
        defaults.setProperty(0x07C2, Integer.valueOf(0));
        defaults.setProperty(0x07C3, Integer.valueOf(0));
        defaults.setProperty(0x07C0, Integer.valueOf(0));
        defaults.setProperty(0x07C1, Integer.valueOf(0));
        defaults.setProperty(0x07C4, Integer.valueOf(1));
        defaults.setProperty(0x07C5, Integer.valueOf(1));
        
        // 0x103A (4154) backs getZOrder, with a default of 0.
        defaults.setProperty(0x103A, Integer.valueOf(0));
        defaults.setProperty(0x103B, Integer.valueOf(0));
        
        defaults.setProperty(0x073F, Boolean.FALSE);
        
        defaults.setProperty(0x1032, Integer.valueOf(0));
        defaults.setProperty(0x102F, Integer.valueOf(0));
        defaults.setProperty(0x1031, Integer.valueOf(0));
        defaults.setProperty(0x1030, Integer.valueOf(0));
        
        // Null and Boolean entries alternate in this group. Of the Booleans, only 0x07BC is TRUE.
        defaults.setProperty(0x0787, null);
        defaults.setProperty(0x07BD, Boolean.FALSE);
        defaults.setProperty(0x0781, null);
        defaults.setProperty(0x07BF, Boolean.FALSE);
        defaults.setProperty(0x0782, null);
        defaults.setProperty(0x07BC, Boolean.TRUE);
        defaults.setProperty(0x0786, null);
        defaults.setProperty(0x07BE, Boolean.FALSE);
        defaults.setProperty(0x0788, null);
        defaults.setProperty(0x0783, null);
        defaults.setProperty(0x0784, null);
        defaults.setProperty(0x0785, null);
        
        // The last Double defaults in the table. Like 0x1021 and 0x1022, they must be read with a
        // Double cast.
        defaults.setProperty(0x1040, Double.valueOf(0.0d));
        defaults.setProperty(0x1041, Double.valueOf(0.0d));
    }
    
    /**
     * Hands FillSource the shared static table for all instances. Because the table is static, a
     * setProperty call on it from any code changes the defaults that every instance sees.
     */
    @Override
    protected final FillSource getDefaults() {
        return defaults;
    }
    
    /**
     * Reads a key straight from the shared table without needing an instance, and returns whatever
     * lookup yields for it. For example, getProperty(0x1001) returns the stored Integer 3.
     */
    static Object getProperty(int key) {
        return defaults.lookup(key);
    }

}
