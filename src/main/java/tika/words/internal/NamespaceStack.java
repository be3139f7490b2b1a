/*
 * Keeps XML namespace declarations as a growable array of prefix-to-URI entries, each tagged with
 * the scope depth that added it and the index of the earlier declaration of the same prefix.
 * Callers raise the depth with pushScope, add declarations, and lower it with popScope; lookups
 * scan from the top so the innermost live declaration wins. The constructor seeds three base
 * entries at depths -1 and 0 and starts at depth 1, which popScope will not go below. Removal
 * clears an entry's URI instead of shrinking the array, and lookups skip cleared entries.
 */
package tika.words.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NamespaceStack implements Iterable<String> {
    private int top = 0;
    private NameTable nameTable;
    private int scope;
    private String xmlPrefix;
    private String xmlnsPrefix;
    private NamespaceEntry[] entries;

    public NamespaceStack(NameTable nameTable) {
        this.nameTable = nameTable;
        this.xmlPrefix = nameTable.intern("xml");
        this.xmlnsPrefix = nameTable.intern("xmlns");
        this.entries = new NamespaceEntry[8];
        this.entries[0] = new NamespaceEntry();
        this.entries[1] = new NamespaceEntry();
        this.entries[2] = new NamespaceEntry();
        String defaultNs = nameTable.intern(MessageFormatter.NO_NAMESPACE);
        this.entries[0].set(defaultNs, defaultNs, -1, -1);
        this.entries[1].set(this.xmlnsPrefix, nameTable.intern("http://www.w3.org/2000/xmlns/"), -1, -1);
        this.entries[2].set(this.xmlPrefix, nameTable.intern("http://www.w3.org/XML/1998/namespace"), 0, -1);
        this.top = 2;
        this.scope = 1;
    }

    /**
     * Scans from the top for an entry bound to ns, then checks that its prefix still resolves to
     * ns, so a prefix redeclared to another URI by an inner scope is passed over and an older
     * prefix can be returned; null when none qualifies.
     */
    public final String lookupPrefix(String ns) {
        for (int i = this.top; i >= 0; i--) {
            if (MessageFormatter.equalsNullable(this.entries[i].uri, ns)) {
                String prefix = this.entries[i].prefix;
                if (MessageFormatter.equalsNullable(lookupNamespace(prefix), ns))
                    return prefix;
            }
        }
        return null;
    }

    /**
     * Resolves the NO_NAMESPACE prefix, which the constructor binds to itself, and falls back to
     * NO_NAMESPACE when no live entry declares it.
     */
    public final String lookupDefaultNamespace() {
        String ns;
        if ((ns = lookupNamespace(MessageFormatter.NO_NAMESPACE)) == null)
            ns = MessageFormatter.NO_NAMESPACE;
        return ns;
    }

    public final String lookupNamespace(String prefix) {
        int i;
        if ((i = findPrefixIndex(prefix)) == -1)
            return null;
        return this.entries[i].uri;
    }

    @Override
    public final Iterator<String> iterator() {
        // Walks bottom to top keyed by prefix, so each live prefix appears once, ordered by its
        // first declaration, and cleared entries are left out.
        Map<String, String> visited = new LinkedHashMap<>(this.top + 1);
        for (int i = 0; i <= this.top; i++) {
            if (this.entries[i].uri != null)
                visited.put(this.entries[i].prefix, this.entries[i].prefix);
        }
        return visited.keySet().iterator();
    }

    public final void removeNamespace(String prefix, String ns) {
        if (ns == null)
            throw new IllegalArgumentException("uri");
        // Walks the chain of declarations of this prefix from outer scopes
        for (int index = findPrefixIndex(prefix); index != -1; index = (this.entries[index]).previous) {
            // Only a declaration made in the current scope is cleared; once it is cleared,
            // findPrefixIndex skips it and a matching outer declaration of the prefix becomes
            // visible again.
            if (MessageFormatter.equalsNullable(this.entries[index].uri, ns) && this.entries[index].scope == this.scope)
                this.entries[index].uri = null;
        }
    }

    /**
     * The first pass compares by reference, which matches names interned through the same table,
     * and the second falls back to value equality; both search newest first and skip cleared
     * entries.
     */
    private int findPrefixIndex(String prefix) {
        for (int i = this.top; i >= 0; i--) {
            if (this.entries[i].prefix == prefix && this.entries[i].uri != null)
                return i;
        }
        for (int j = this.top; j >= 0; j--) {
            if (MessageFormatter.equalsNullable(this.entries[j].prefix, prefix) && this.entries[j].uri != null)
                return j;
        }
        return -1;
    }

    /**
     * Only raises the counter; entries added afterwards carry the new depth.
     */
    public final void pushScope() {
        this.scope++;
    }

    /**
     * Drops every entry tagged with the current depth by lowering top; the base entries carry -1
     * and 0, so the walk stops at them. At depth 1 nothing changes and false is returned. Example:
     * after pushScope to 2 and one addNamespace, top falls from 3 to 2 and the depth to 1.
     */
    public final boolean popScope() {
        int i = this.top;
        if (this.scope == 1)
            return false;
        while (this.entries[i].scope == this.scope)
            i--;
        this.top = i;
        this.scope--;
        return true;
    }

    public final void addNamespace(String prefix, String ns) {
        if (ns == null)
            throw new IllegalArgumentException("uri");
        if (prefix == null)
            throw new IllegalArgumentException("prefix");
        prefix = this.nameTable.intern(prefix);
        ns = this.nameTable.intern(ns);
        // A prefix already declared in this same scope has its URI replaced in place; one declared
        // in an outer scope is linked through previous instead.
        int index = findPrefixIndex(prefix);
        int previous = -1;
        if (index != -1) {
            if (this.entries[index].scope == this.scope) {
                this.entries[index].uri = ns;
                return;
            }
            previous = index;
        }
        // Doubles the array once the last slot is in use, so 8 slots become 16.
        if (this.top == this.entries.length - 1) {
            NamespaceEntry[] temp = new NamespaceEntry[this.entries.length << 1];
            ArrayUtil2.copy(this.entries, 0, temp, 0, this.entries.length);
            this.entries = temp;
        }
        // Reuses an entry object left above top by popScope rather than allocating a new one.
        if (this.entries[++this.top] == null)
            this.entries[this.top] = new NamespaceEntry();
        this.entries[this.top].set(prefix, ns, this.scope, previous);
    }

    /**
     * One declaration: a null uri marks it removed, scope is the depth it was added at, and
     * previous is the index of the earlier declaration of the same prefix, or -1.
     */
    static final class NamespaceEntry {
        public String prefix;

        public String uri;

        public int scope;

        public int previous;

        public final void set(String prefix, String ns, int scope, int previous) {
            this.prefix = prefix;
            this.uri = ns;
            this.scope = scope;
            this.previous = previous;
        }
    }
}
