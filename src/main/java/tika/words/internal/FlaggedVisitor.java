/*
 * An execution visitor that stops visiting nodes once a terminal ExecutionNode has been seen, and
 * carries a separate stop-request flag that is cleared after each execute.
 */
package tika.words.internal;

import java.util.Map;

class FlaggedVisitor extends ExecutionVisitor
{
    private boolean stopRequested;
    private boolean markerSeen;
    
    FlaggedVisitor(final ObjectPair marker) {
        super(marker);
    }
    
    /**
     * Returns false for disabled nodes and for every node after a terminal one; nothing in this
     * class resets markerSeen.
     */
    @Override
    protected final boolean shouldVisit(final ExecutionBase current, final ExecutionState state) {
        return !this.markerSeen && current.isEnabled();
    }
    
    /**
     * Every visited node must be an ExecutionNode, or the cast throws.
     */
    @Override
    protected final void onVisit(final ExecutionBase current) {
        if (((ExecutionNode)current).isTerminal()) {
            this.markerSeen = true;
        }
    }
    
    /**
     * Children run first, so a stop requested during them is visible only until this resets the
     * flag.
     */
    @Override
    protected final int execute(final Emitter emitter, final ObjectPair member, final Map map, final Stack values) throws Exception {
        this.executeChildren(emitter, map, values);
        this.stopRequested = false;
        return 0;
    }
    
    final void requestStop() {
        this.stopRequested = true;
    }
    
    final boolean isStopRequested() {
        return this.stopRequested;
    }
}
