/*
 * Converts between RTF control words and integer codes in both directions through five static
 * EnumTables filled once at class initialization. Each pair of methods turns a name into a code
 * and a code back into a name. The align and leader lookups return a fixed control word for
 * unknown codes, while the other reverse lookups leave that case to EnumTable.getName.
 */
package tika.words;

final class RtfTabCodes {
    static int tabCodeOf(String name) {
        return tabCodesTable.getValue(name);
    }

    static String tabNameOf(int code) {
        return tabCodesTable.getName(code);
    }

    static int alignCodeOf(String name) {
        return alignTable.getValue(name);
    }

    static String alignNameOf(int code) {
        // An unknown align code maps to "\\tphcol", the name registered for code 2, so a reverse
        // lookup of that name gives 2, not the unknown code.
        return alignTable.getNameOrDefault(code, "\\tphcol");
    }

    static int leaderCodeOf(String name) {
        return leaderTable.getValue(name);
    }

    static String leaderNameOf(int code) {
        // An unknown leader code gives "\\tpvmrg", registered for code 0, so such codes come back
        // as 0 when looked up by name again.
        return leaderTable.getNameOrDefault(code, "\\tpvmrg");
    }

    static int positionCodeOf(String name) {
        return positionTable.getValue(name);
    }

    static String positionNameOf(int code) {
        return positionTable.getName(code);
    }

    static int frameCodeOf(String name) {
        return frameTable.getValue(name);
    }

    static String frameNameOf(int code) {
        return frameTable.getName(code);
    }

    private static final tika.words.internal.EnumTable tabCodesTable;

    private static final tika.words.internal.EnumTable alignTable;

    private static final tika.words.internal.EnumTable leaderTable;

    private static final tika.words.internal.EnumTable positionTable;

    private static final tika.words.internal.EnumTable frameTable;

    static {
    	// The static block runs before any method can be called, so every lookup sees the tables
    	// complete; names are added in alphabetical order, not code order.
    	tabCodesTable = new tika.words.internal.EnumTable();
        tabCodesTable.add("\\trqc", 1);
        tabCodesTable.add("\\trql", 0);
        tabCodesTable.add("\\trqr", 2);
    	alignTable = new tika.words.internal.EnumTable();
        alignTable.add("\\tphcol", 2);
        alignTable.add("\\tphmrg", 0);
        alignTable.add("\\tphpg", 1);
    	leaderTable = new tika.words.internal.EnumTable();
        leaderTable.add("\\tpvmrg", 0);
        leaderTable.add("\\tpvpara", 2);
        leaderTable.add("\\tpvpg", 1);
    	positionTable = new tika.words.internal.EnumTable();
        positionTable.add("\\tposxc", 2);
        positionTable.add("\\tposxi", 4);
        positionTable.add("\\tposxl", 1);
        positionTable.add("\\tposxo", 5);
        positionTable.add("\\tposxr", 3);
    	frameTable = new tika.words.internal.EnumTable();
        frameTable.add("\\tposyb", 3);
        frameTable.add("\\tposyc", 2);
        frameTable.add("\\tposyin", 4);
        frameTable.add("\\tposyout", 5);
        frameTable.add("\\tposyt", 1);
    }
}
