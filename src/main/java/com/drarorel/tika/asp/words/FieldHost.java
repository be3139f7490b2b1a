/*
 * Builds and maintains a tree of update nodes that mirrors how fields nest, with a FieldUpdater at
 * the root and a FieldHost for each field below it. createNode makes nodes: it first looks for a
 * pending match in the updater's queue and skips locked fields. During a pass, update links the
 * child fields it meets, setContext hands them their update data, and finishUpdate detaches
 * children left unlinked and refreshes the type flags of enclosing hosts. acquireLock and
 * releaseLock bracket edits to a field's area 1 with a NodeRemover kept in lock.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;

final class FieldHost extends TreeNodeBase implements BitSource
{
    static FieldHost create(Field f, FieldUpdater updater) throws Exception
    {
        FieldHost result;
        if ((result = FieldHost.createNode(f, false, updater, null, true)) != null)
        {
            // A null host means the field, or the field it matched, is locked; only hosts that are
            // created get marked.
            result.marked = true;
        }
        return result;
    }

    @Override
    public final void dispose()
    {
        this.resetHelper();
    }

    /**
     * Drops the NodeRemover reference without applying it; releaseLock applies the join mode
     * before calling this.
     */
    private void resetHelper()
    {
        if (this.lock != null)
        {
            this.lock = null;
        }
    }

    private static FieldHost createNode(
                            Field field, boolean initial, TreeNodeBase node, FieldHost fieldHost, boolean addAfter) throws Exception
    {
        FieldUpdater updater;
        boolean hasParent;
        FieldMatch match;

        // The root is found by climbing parents until one has none, so any tree passed here needs
        // a FieldUpdater at the top.
        updater = FieldHost.rootOf(node);
        hasParent = FieldHost.hasParent(node);

        // When the pending queue has a match, the matched field replaces the one passed in.
        // Otherwise FieldMatch.EMPTY supplies the status and offset used below.
        if ((match = updater.getPendingQueue().findMatch(field, hasParent)) != null)
        {
            field = match.getField();
        }
        else
        {
            match = FieldMatch.EMPTY;
        }

        // A locked field gets no node, and every caller treats null as "skip".
        if (field.isLocked())
        {
            return null;
        }

        FieldHost fieldHost2 = new FieldHost(field, initial, match);
        // The node is placed in the tree before setFlags runs, because setFlags walks its
        // enclosing hosts.
        TreeNodeBase.insert(node, fieldHost, fieldHost2, addAfter);
        fieldHost2.setFlags(match.getOffset());
        // Terminal nodes, created from match status 2, are not attached to their field.
        if (!fieldHost2.terminal)
        {
            fieldHost2.field.attach(fieldHost2);
        }
        return fieldHost2;
    }

    private static FieldUpdater rootOf(TreeNodeBase self)
    {
        while(FieldHost.hasParent(self))
        {
            self = self.getParent();
        }
        return (FieldUpdater)self;
    }

    private static boolean hasParent(TreeNodeBase self)
    {
        return self.getParent() != null;
    }

    private FieldHost(Field field, boolean original, FieldMatch match)
    {
        this.flags = 0;
        this.areaFlags = 0;
        this.field = field;
        this.original = original;
        this.embedded = match.isResolved();

        // Status 0 or 1 sets the level. Status 2 leaves the level at 0 and marks the node
        // terminal. Any other status throws.
        switch (match.getStatus())
        {
            case 0:
            {
                this.level = 0;
                return;
            }

            case 1:
            {
                this.level = 1;
                return;
            }

            case 2:
            {
                this.terminal = true;
                return;
            }

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Recomputes this host's typed flag and clears every child's update data, resetting marked to
     * whether the child was original. The next finishUpdate detaches any child that is still left
     * with null data.
     */
    final void resetAll()
    {
        this.updateTypeFlags();
        if (this.hasChildren())
        {
            for(FieldHost child: this)
            {
                child.updateData = null;
                child.marked = child.original;
            }
        }
    }

    private void updateTypeFlags()
    {
        this.typed = FieldTypes.isTableSensitive(this.field.getType());
    }

    final void update(FieldStart fieldStart, FieldSeparator fieldSeparator, FieldEnd fieldEnd) throws Exception
    {
        fieldEnd.hasSeparator();

        // A field that shouldSkip already matched to an existing child is not added again as a new
        // child.
        if (!this.shouldSkip(fieldStart))
        {
            this.addChild(fieldStart, fieldSeparator, fieldEnd);
        }
    }

    // Walks the children after the last linked one: 0 = before it, 1 = looking for the field, 2 = linking the following originals.
    private boolean shouldSkip(FieldStart fieldStart)
    {
        if (this.hasChildren())
        {
            // Existing children are matched only when the root updater is not updating; otherwise
            // each field met becomes a new child.
            if (!FieldHost.rootOf(this.getParent()).isUpdating())
            {
                // With no previous link, matching starts at the first child in state 1.
                int state = this.prevNode == null ? 1 : 0;
                for (FieldHost child: this)
                {
                    switch(state)
                    {
                        case 0:
                        {
                            if (child == this.prevNode)
                            {
                                state = 1;
                            }

                            continue;
                        }

                        case 1:
                        {
                            if (child.field.getStart() == fieldStart)
                            {
                                this.linkChild(child);
                                // If the matched field's type disallows nested updates, the walk
                                // stops at once and the originals after it are not linked.
                                if (!FieldTypes.allowsNestedUpdate(child.field.getType()))
                                {
                                    return true;
                                }

                                state = 2;
                            }
                            continue;
                        }

                        case 2:
                        {
                            // Originals right after the match are linked along with it; the first
                            // non-original ends the walk with a skip.
                            if (child.original)
                            {
                                this.linkChild(child);
                                continue;
                            }

                            return true;
                        }

                        default:
                        {
                            throw new IllegalArgumentException();
                        }
                    }
                }

                // Ending in state 2 means a child matched. Ending in state 0 or 1 returns false,
                // so addChild creates a new child.
                if (state == 2)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void addChild(FieldStart fieldStart, FieldSeparator fieldSeparator, FieldEnd fieldEnd) throws Exception
    {
        FieldHost fieldHost;
        Field field = NodeUtils.createField(fieldStart, fieldSeparator, fieldEnd);
        // The last linked child is the insertion anchor, and addAfter is true only when such a
        // child exists.
        boolean flag = this.prevNode != null;
        if ((fieldHost = FieldHost.createNode(field, false, this, this.prevNode, flag)) == null)
        {
            return;
        }
        this.linkChild(fieldHost);
    }

    private void linkChild(FieldHost fieldHost)
    {
        // The shared pendingMarker tags children linked in this pass until setContext or
        // finishUpdate replaces it.
        fieldHost.updateData = FieldHost.pendingMarker;
        // A flagged host marks every child it links.
        if (this.flagged)
        {
            fieldHost.marked = true;
        }
        this.propagateType(fieldHost);
        // prevNode is both the anchor for the next insertion and the point where shouldSkip
        // resumes matching.
        this.prevNode = fieldHost;
    }

    private void propagateType(FieldHost fieldHost)
    {
        // Here typed can only turn on; propagateAll recomputes it from the type first.
        if (fieldHost.typed)
        {
            this.typed = true;
        }
    }

    /**
     * Gives the entry to every child still holding the pending marker; children that already have
     * other data keep it.
     */
    final void setContext(ArgumentEntry entry)
    {
        if (!this.hasChildren())
            return;

        for(FieldHost o: this)
        {
            if (o.updateData == FieldHost.pendingMarker)
            {
                o.updateData = entry;
            }
        }
    }

    final void finishUpdate()
    {
        // Clearing prevNode makes the next pass match from the first child.
        this.prevNode = null;
        if (this.hasChildren())
        {
            for(FieldHost predicate: this)
            {
                if (predicate.updateData == FieldHost.pendingMarker)
                {
                    // A linked child that never got a context gets a cleaner that clears this
                    // host's field code, not the child's, when executed.
                    predicate.updateData = new FieldHost.FieldNodeCleaner(this.field);
                }

                if (predicate.updateData == null)
                {
                    // Children with null data, meaning not linked since resetAll, are detached.
                    this.detach(predicate);
                }
            }
        }

        // Outside an update run, each enclosing host, innermost first, recomputes typed from its
        // own type and its children.
        if (!FieldHost.rootOf(this.getParent()).isUpdating())
        {
            FieldHost next;
            for(next = this.getEnclosingHost(); next != null; next = next.getEnclosingHost())
            {
                next.propagateAll();
            }
        }
    }

    private void propagateAll()
    {
        this.updateTypeFlags();
        if (this.hasChildren())
        {
            for(FieldHost child : this)
            {
                this.propagateType(child);
            }
        }
    }

    final FieldHost insertField(Field field) throws Exception
    {
        FieldHost fieldHost;
        // The new host is created as an initial node in this host's parent, anchored on this host
        // with addAfter true. It inherits this host's update data and is marked.
        if ((fieldHost = FieldHost.createNode(field, true, this.getParent(), this, true)) == null)
        {
            return null;
        }

        fieldHost.updateData = this.updateData;
        fieldHost.marked = true;
        FieldHost fieldHost2 = fieldHost;

        // Each enclosing host takes the typed flag of the host one level below it, starting from
        // the new host.
        for (FieldHost next = fieldHost.getEnclosingHost(); next != null; next = next.getEnclosingHost())
        {
            next.propagateType(fieldHost2);
            fieldHost2 = next;
        }

        return fieldHost;
    }

    final void ensureMinLevel() throws Exception
    {
        // The level only rises to the field kind and never falls; pending is set either way.
        int level = this.field.getFieldKind();
        if (this.level < level)
        {
            this.level = level;
        }

        this.pending = true;
    }

    final void applyTo(FieldHost fieldHost) throws Exception
    {
        // The cast expects the other host's update data to be a FieldVisitor, as finishUpdate or
        // setContext leave it.
        this.field.accept((FieldVisitor)fieldHost.updateData);
    }

    final void markSpecial()
    {
        this.done = true;
    }

    /**
     * Area 0 sets bit 2 and area 1 sets bit 1 on this host. Every enclosing host gets bit 2
     * whichever area was given.
     */
    final void setArea(int input)
    {
        switch (input)
        {
            case 0:
            {
                this.areaFlags |= 2;
                break;
            }

            case 1:
            {
                this.areaFlags |= 1;
                break;
            }

            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: area");
        }
        FieldHost host;
        for (host = this.getEnclosingHost(); host != null; host = host.getEnclosingHost())
        {
            host.areaFlags |= 2;
        }
    }

    final void setFlags(int flags)
    {
        this.flags |= flags;
        // When bit 4 is given and an enclosing host exists, bits 1 and 2 (without 4) go to
        // lastPrecedingNode, which may be this host. Bit 2 survives there only if that target had
        // bit 2 or no flags. For flags 6, this host gets 6 and flags2 is 3; a target with 0 ends
        // at 3, and a target with 1 ends at 1.
        if ((flags & 4) != 0 && this.hasEnclosingHost())
        {
            this.flags |= (flags & 2);
            int flags2 = (flags ^= 4) | 1;
            FieldHost host = this.lastPrecedingNode();
            boolean data = FieldHost.isCompatible(flags2, host.flags);

            host.flags |= flags2;
            if (!data)
            {
                host.flags &= -3;
            }
        }
    }

    /**
     * True only when i1 has bit 2 and i2 has bit 2 or is zero. For example, (3, 0) and (3, 6) give
     * true, while (3, 1) and (1, 2) give false.
     */
    private static boolean isCompatible(int i1, int i2)
    {
        if ((i1 & 2) == 0)
            return false;
        if ((i2 & 2) == 2 || i2 == 0)
            return true;
        return false;
    }

    /**
     * Climbs from this host through each enclosing host, clearing and rebuilding their field codes
     * from the innermost outward; this host's own code is left as it is.
     */
    final void runChildrenHooks() throws Exception
    {
        FieldHost enclosing;
        FieldHost fieldHost = this;
        while(fieldHost.hasEnclosingHost())
        {
            enclosing = fieldHost.getEnclosingHost();

            enclosing.field.clearFieldCode();
            enclosing.field.createFieldCode();

            fieldHost = enclosing;
        }
    }

    /**
     * Climbs while the enclosing host is independent and returns the highest host reached. It
     * returns this host when the direct enclosing host is absent or not independent.
     */
    private FieldHost lastPrecedingNode()
    {
        FieldHost last = this;
        FieldHost next = this.getEnclosingHost();
        while(next != null && next.isIndependent())
        {
            last = next;
            next = next.getEnclosingHost();
        }

        return last;
    }

    final void resetFlags()
    {
        this.flags = 0;
    }

    /**
     * A NodeRemover is run over area 1 only when none is held. Later calls reuse it and just
     * return a new handle whose dispose calls releaseLock.
     */
    final BitSource acquireLock() throws Exception
    {
        if (this.lock == null)
        {
            this.lock = new NodeRemover(
                                    this.field.getAreaRange(1), FieldTypes.getRemoveOption(this.field), false);
            this.lock.run();
        }
        return new FieldHost.FieldNodeLock(this);
    }

    /**
     * Applies the field type's join mode before dropping the remover; with no lock held, only the
     * reset runs.
     */
    final void releaseLock() throws Exception
    {
        if (this.lock != null)
        {
            this.lock.applyJoinMode(FieldTypes.getJoinMode(this.field));
        }
        this.resetHelper();
    }

    final Field getField()
    {
        return this.field;
    }

    final boolean isTerminal()
    {
        return this.terminal;
    }

    final boolean isOriginal()
    {
        return this.original;
    }

    final boolean isEmbedded()
    {
        return this.embedded;
    }

    final int getLevel()
    {
        return this.level;
    }

    /**
     * True only when the parent itself has a parent, that is, when the parent is a FieldHost
     * rather than the root FieldUpdater.
     */
    final boolean hasEnclosingHost()
    {
        return this.getParent() != null && FieldHost.hasParent(this.getParent());
    }

    final FieldHost getEnclosingHost()
    {
        return this.hasEnclosingHost() ? (FieldHost)this.getParent() : null;
    }

    /**
     * A host is a root when no independent host directly encloses it and it is independent itself.
     */
    final boolean isRoot()
    {
        return this == this.lastPrecedingNode() && this.isIndependent();
    }

    /**
     * Any nonzero flags make a host independent. Otherwise its type's update behavior must be
     * nonzero, and it must be embedded or not need recalculation.
     */
    private boolean isIndependent()
    {
        return this.flags != 0 ?
                true : FieldTypes.getUpdateBehavior(this.field.getType()) != 0 && (this.embedded || !this.needsRecalc());
    }

    /**
     * Needs a typed host, a field inside a table, and a root updater without an owner handler.
     */
    final boolean needsRecalc()
    {
        return this.typed && this.field.isInsideTable() &&
                                                                                    !FieldHost.rootOf(this.getParent()).hasOwnerHandler();
    }

    /**
     * The start of the first field nested in this one, such as the formula that computes a
     * calculated text form field; null when no field is nested in it.
     */
    final FieldStart getLinkedFieldStart()
    {
        FieldHost first = this.getFirst();
        return first == null ? null : first.getField().getStart();
    }

    final FieldUpdater getRootDocumentNode()
    {
        return FieldHost.rootOf(this.getParent());
    }

    final boolean isFlagged()
    {
        return this.flagged;
    }

    final void setFlagged(boolean value)
    {
        this.flagged = value;
    }

    final FieldVisitor getUpdateData()
    {
        return (FieldVisitor)this.updateData;
    }

    final int getAreaFlags()
    {
        return this.areaFlags;
    }

    final int getFlags()
    {
        return this.flags;
    }

    final int getExtra()
    {
        return this.extra;
    }

    final void setExtra(int value)
    {
        this.extra = value;
    }

    final int getDepth()
    {
        return this.depth;
    }

    final void setDepth(int value)
    {
        this.depth = value;
    }

    final boolean isMarked()
    {
        return this.marked;
    }

    final boolean isPending()
    {
        return this.pending;
    }

    final boolean isDone()
    {
        return this.done;
    }

    private Field field;
    private boolean terminal;
    private boolean original;
    private boolean embedded;
    private int level;
    private boolean flagged;
    /**
     * Bit 1 means area 1 was set here; bit 2 means area 0 was set here or inside an enclosed host.
     */
    private int areaFlags;
    /**
     * Bit set combined by setFlags, where bits 1, 2 and 4 are read.
     */
    private int flags;
    private int extra;
    private int depth;
    private boolean marked;
    private boolean pending;
    private boolean done;
    private boolean typed;
    /**
     * Non-null from the first acquireLock until releaseLock or dispose.
     */
    private NodeRemover lock;
    /**
     * Last child linked in the current pass; it is cleared by finishUpdate.
     */
    private FieldHost prevNode;
    /**
     * Null, the pending marker, an ArgumentEntry, a cleaner, or data copied by insertField,
     * depending on the child's stage in the pass.
     */
    private Object updateData;
    // Placeholder for children linked during the current pass until their update data is known.
    private static Object pendingMarker = new Object();

    /**
     * Deferred step that clears the field code of the field it was built with; finishUpdate
     * creates it for children that got no context.
     */
    static final class FieldNodeCleaner implements FieldVisitor
    {
        private Field field;

        FieldNodeCleaner(Field f)
        {
            this.field = f;
        }

        @Override
        public final void execute()
        {
            this.field.clearFieldCode();
        }
    }

    /**
     * Handle returned by acquireLock. Disposing it releases the host's lock, so callers dispose it
     * in finally.
     */
    static final class FieldNodeLock implements BitSource
    {
        private FieldHost node;

        public FieldNodeLock(FieldHost n)
        {
            this.node = n;
        }

        @Override
        public final void dispose() throws Exception
        {
            this.node.releaseLock();
        }
    }
}
