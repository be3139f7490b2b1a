/*
 * Tracks one field in a nested chain of hosts during a field update pass. Each host is a
 * LinkedNodes list of the hosts inside it, and following getList upward ends at the FieldUpdater
 * root; getChild returns the enclosing host and stops before that root. Hosts are made by
 * createNode, which swaps in a pending matched field, skips locked fields and attaches the rest.
 * In a pass, updateAll clears inner tags, processField marks the hosts it meets with the sentinel,
 * and setTag or resetAll replaces those marks, with resetAll unlinking hosts left untagged.
 */
package tika.words;

import java.util.Iterator;

final class FieldHost extends LinkedNodes implements tika.words.internal.DisposableNode {
    private Field field;
    private boolean isTerminal;
    private boolean isRequired;
    private boolean locked;
    private int kind;
    private boolean preserved;
    private int area;
    private int flags;
    private int order;
    private int depth;
    private boolean dirty;
    private boolean updated;
    private boolean dropped;
    private boolean hasFormula;
    private NodeRemover cachedTask;
    private FieldHost lastField;
    private Object tag;
    // Marks hosts whose tag has not been assigned yet.
    private static Object sentinel = new Object();

    static FieldHost create(Field field, FieldUpdater updater) throws Exception {
        FieldHost host;

        // A locked field yields null here; any host that is created is marked dirty.
        if ((host = createNode(field, false, updater, null, true)) != null)
            host.dirty = true;
        return host;
    }

    @Override
    public final void dispose() {
        // Unlike closeHandle, this drops the cached remover without applying its join mode.
        releaseTask();
    }

    private void releaseTask() {
        if (cachedTask != null)
            cachedTask = null;
    }

    private static FieldHost createNode(Field field, boolean required, LinkedNodes parent, FieldHost previous, boolean insertAfter) throws Exception {
        FieldUpdater updater = toUpdater(parent);
        boolean owned = hasOwner(parent);
        FieldMatch match;

        // owned is true when the parent is itself a host rather than the root; with no match the
        // given field is kept and FieldMatch.EMPTY supplies the status and offset.
        if ((match = updater.getPendingFields().findMatch(field, owned)) != null)
            field = match.getField();
        else
            match = FieldMatch.EMPTY;
        if (field.isLocked())
            return null;
        FieldHost node = new FieldHost(field, required, match);
        insert(parent, previous, node, insertAfter);
        // Flags are applied only after insertion, because applyFlags walks the new host's
        // enclosing chain through getList.
        node.applyFlags(match.getOffset());
        if (!node.isTerminal)
            node.field.attach(node);
        return node;
    }

    // Walks up to the root list, which is the updater itself.
    private static FieldUpdater toUpdater(LinkedNodes node) {
        for (; hasOwner(node); node = node.getList())
            ;
        return (FieldUpdater)node;
    }

    private static boolean hasOwner(LinkedNodes node) {
        if (node.getList() != null)
            return true;
        return false;
    }

    private FieldHost(Field field, boolean required, FieldMatch match) {
        flags = 0;
        area = 0;
        this.field = field;
        isRequired = required;
        locked = match.isResolved();

        // Status 2 leaves kind at 0 and marks the host terminal, so it is never attached to its
        // field; any status other than 0, 1 or 2 throws.
        switch (match.getStatus()) {
            case 0: kind = 0; break;
            case 1: kind = 1; break;
            case 2: isTerminal = true; break;
            default: throw new IllegalArgumentException();
        }
    }

    final void updateAll() {
        updateFormulaFlag();
        if (hasFirst()) {
            Iterator it = iterator();

            while (it.hasNext()) {
                FieldHost host = (FieldHost)it.next();

                // Each inner host starts the pass untagged and dirty only if required, so a host
                // not matched again keeps a null tag and is unlinked by resetAll.
                host.tag = null;
                host.dirty = host.isRequired;
            }
        }
    }

    private void updateFormulaFlag() {
        hasFormula = FieldTypes.hasFormulaType(field.getType());
    }

    final void processField(FieldStart start, FieldSeparator separator, FieldEnd end) throws Exception {
        end.hasSeparator();

        if (!skipField(start))
            createFieldFromParts(start, separator, end);
    }

    private boolean skipField(FieldStart start) {
        if (hasFirst() && !toUpdater(getList()).isUpdatingSingle()) {
            // Scanning resumes just past lastField. State 0 passes over hosts up to and including
            // lastField, state 1 looks for the host whose field begins at start, and state 2 takes
            // the required hosts that follow. Example: with hosts A, B, C, lastField A, and start
            // matching non-boundary B, A moves the state to 1, B becomes lastField, and true is
            // returned, so no new field is built.
            int i = lastField == null ? 1 : 0;
            Iterator it = iterator();

            while (it.hasNext()) {
                FieldHost host = (FieldHost)it.next();

                switch (i) {
                    case 0:
                        if (host == lastField)
                            i = 1;
                        break;
                    case 1:
                        if (host.field.getStart() == start) {
                            setLastField(host);
                            if (!FieldTypes.isBoundaryType(host.field.getType()))
                                return true;
                            i = 2;
                        }
                        break;
                    case 2:
                        if (!host.isRequired)
                            return true;
                        setLastField(host);
                        break;
                    default: throw new IllegalArgumentException();
                }
            }
            // Ending in state 2 also skips; only when no host after lastField matches does
            // processField build a new field.
            if (i == 2)
                return true;
        }
        return false;
    }

    private void createFieldFromParts(FieldStart start, FieldSeparator separator, FieldEnd end) throws Exception {
        Field field = NodeUtils.buildField(start, separator, end);
        // The new host goes after lastField when there is one; a locked field creates nothing and
        // leaves lastField unchanged.
        boolean z = lastField != null;
        FieldHost host;

        if ((host = createNode(field, false, this, lastField, z)) == null)
            return;
        setLastField(host);
    }

    private void setLastField(FieldHost last) {
        // The sentinel records that the host was matched in this pass until setTag or resetAll
        // replaces it.
        last.tag = sentinel;
        if (preserved)
            last.dirty = true;
        propagateChange(last);
        lastField = last;
    }

    private void propagateChange(FieldHost host) {
        // This only ever raises hasFormula; only updateFormulaFlag lowers it.
        if (host.hasFormula)
            hasFormula = true;
    }

    final void setTag(FieldResult2 tag) {
        if (!hasFirst())
            return;
        Iterator it = iterator();

        while (it.hasNext()) {
            FieldHost host;

            if ((host = (FieldHost)it.next()).tag == sentinel)
                host.tag = tag;
        }
    }

    final void resetAll() {
        lastField = null;
        if (hasFirst()) {
            Iterator it = iterator();

            while (it.hasNext()) {
                FieldHost host;

                // Matched hosts get a remover for this host's field, hosts untouched since
                // updateAll are unlinked, and hosts tagged by setTag are kept. Example: after
                // updateAll clears A, B and C, processing marks A and C, so A and C get removers
                // and B is unlinked.
                if ((host = (FieldHost)it.next()).tag == sentinel)
                    host.tag = new FieldRemover(field);
                if (host.tag == null)
                    unlink(host);
            }
        }

        if (!toUpdater(getList()).isUpdatingSingle())
            for (FieldHost child = getChild(); child != null; child = child.getChild())
                child.propagateFormula();
    }

    private void propagateFormula() {
        updateFormulaFlag();
        if (hasFirst()) {
            Iterator it = iterator();

            while (it.hasNext())
                propagateChange((FieldHost)it.next());
        }
    }

    final FieldHost insertField(Field field) throws Exception {
        FieldHost host;

        // The new required host is placed right after this one in the same list and shares its
        // tag.
        if ((host = createNode(field, true, getList(), this, true)) == null)
            return null;
        host.tag = tag;
        host.dirty = true;

        FieldHost previous = host;

        // Each enclosing host takes hasFormula from the one below it, so a formula in the new
        // field raises the flag up the whole chain.
        for (FieldHost child = host.getChild(); child != null; child = child.getChild()) {
            child.propagateChange(previous);
            previous = child;
        }
        return host;
    }

    final void markUpdated() throws Exception {
        // kind only grows: 0 with a minimum of 1 becomes 1, while 1 with a minimum of 0 stays 1.
        int i = field.getMinKind();

        if (kind < i)
            kind = i;
        updated = true;
    }

    final void applyTag(FieldHost host) throws Exception {
        // The other host's tag must already be a FieldVisitor from setTag or resetAll, because the
        // sentinel is a plain Object and the cast would throw.
        field.applyVisitor((FieldVisitor)host.tag);
    }

    final void markDropped() {
        dropped = true;
    }

    final void applyArea(int i) {
        switch (i) {
            case 0: area |= 2; break;
            case 1: area |= 1; break;
            default: throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: area");
        }

        FieldHost host;

        // Every enclosing host gets bit 2, so applyArea(1) on a host nested in two others sets bit
        // 1 here and bit 2 on both of them.
        for (host = getChild(); host != null; host = host.getChild())
            host.area |= 2;
    }

    final void applyFlags(int i) {
        flags |= i;

        // With bit 4 set and an enclosing host present, bit 4 is traded for bit 1, and the result
        // goes to the farthest enclosing host that needs an update, or to this host if the nearest
        // one does not. For i = 6 the pushed value is 3: a target with flags 0 ends with 3, while
        // a target with flags 1 fails the check and ends with 1.
        if ((i & 4) != 0 && hasChildren()) {
            flags |= i & 2;

            FieldHost last;

            i ^= 4;
            i |= 1;
            // Compatibility is judged on the target's flags before they are changed.
            boolean b = flagsCompatible(i, (last = lastUnlockedChild()).flags);

            last.flags |= i;
            if (!b)
                last.flags &= ~2;
        }
    }

    private static boolean flagsCompatible(int i, int i1) {
        if ((i & 2) != 0 &&
                ((i1 & 2) == 2 || i1 == 0))
            return true;
        else
            return false;
    }

    final void applyFieldLinks() throws Exception {
        // Links the start and end of each enclosing host's field, but not this host's own field.
        for (FieldHost host = this, h2; host.hasChildren(); host = h2) {
            h2 = host.getChild();
            h2.field.linkStart();
            h2.field.linkEnd();
        }
    }

    private FieldHost lastUnlockedChild() {
        FieldHost host1 = this;

        // This host itself is never tested, and the climb stops at the first enclosing host that
        // needs no update.
        for (FieldHost host2 = getChild(); host2 != null && host2.needsUpdate(); host2 = host2.getChild())
            host1 = host2;
        return host1;
    }

    final void clearFlags() {
        flags = 0;
    }

    final tika.words.internal.DisposableNode openHandle() throws Exception {
        // The remover is built and applied once per open/close pair, and a second openHandle
        // before closeHandle reuses it.
        if (cachedTask == null) {
            FieldRange range = field.getRange(1);

            cachedTask = new NodeRemover(range, FieldTypes.typeOf(field), false);
            cachedTask.applyRemoval();
        }
        return new FieldHandle(this);
    }

    final void closeHandle() throws Exception {
        // Closing applies the field's join mode and then drops the remover, so the next openHandle
        // builds a fresh one; with nothing cached, it does nothing.
        if (cachedTask != null) {
            cachedTask.applyJoinMode(FieldTypes.flagsOf(field));
        }
        releaseTask();
    }

    final Field getField() {
        return field;
    }

    final boolean isTerminalFlag() {
        return isTerminal;
    }

    final boolean isRequiredFlag() {
        return isRequired;
    }

    final boolean isLocked() {
        return locked;
    }

    final int getKind() {
        return kind;
    }

    final boolean hasChildren() {
        // True only when the containing list sits inside another list, meaning it is a host and
        // not the root updater.
        if (getList() != null && hasOwner(getList()))
            return true;
        return false;
    }

    final FieldHost getChild() {
        if (hasChildren())
            return (FieldHost)getList();
        return null;
    }

    final boolean isFirstUnlocked() {
        // True when this host needs an update but its nearest enclosing host does not, or when it
        // has none.
        if (this == lastUnlockedChild() &&
                needsUpdate())
            return true;
        return false;
    }

    private boolean needsUpdate() {
        // Any set flag forces an update. Otherwise a type code of 0 never needs one, and neither
        // does an unlocked host whose formula is pending.
        if (flags != 0)
            return true;
        if (FieldTypes.getTypeCode(field.getType()) == 0)
            return false;
        if (!locked &&
                isFormulaPending())
            return false;
        return true;
    }

    final boolean isFormulaPending() {
        if (hasFormula &&
                field.isFormula() && !toUpdater(getList()).hasProvider())
            return true;
        return false;
    }

    final FieldUpdater getParentFormat() {
        return toUpdater(getList());
    }

    final boolean isPreserved() {
        return preserved;
    }

    final void setPreserved(boolean p) {
        preserved = p;
    }

    final FieldVisitor getTag() {
        return (FieldVisitor)tag;
    }

    final int getArea() {
        return area;
    }

    final int getFlags() {
        return flags;
    }

    final int getOrder() {
        return order;
    }

    final void setOrder(int i) {
        order = i;
    }

    final int getDepth() {
        return depth;
    }

    final void setDepth(int i) {
        depth = i;
    }

    final boolean isDirty() {
        return dirty;
    }

    final boolean isUpdated() {
        return updated;
    }

    final boolean isDropped() {
        return dropped;
    }

    static final class FieldHandle implements tika.words.internal.DisposableNode {
        private FieldHost host;

        public FieldHandle(FieldHost host) {
            this.host = host;
        }

        @Override
        public final void dispose() throws Exception {
            host.closeHandle();
        }
    }

    static final class FieldRemover implements FieldVisitor {
        private Field field;

        FieldRemover(Field field) {
            this.field = field;
        }

        @Override
        public final void flush() {
            // The remover holds the field of the host that ran resetAll, so that is the field
            // whose start gets linked.
            field.linkStart();
        }
    }
};
