/*
 * Records every name passed to intern in a private set and returns the same string.
 */
package tika.words.internal;

import java.util.HashSet;

public final class AtomizingNameTable extends NameTable {
    private HashSet<String> atoms = new HashSet<>();

    @Override
    public final String intern(String name) {
        this.atoms.add(name);
        return name;
    }
}
