/*
 * Holds the state of one run of a charstring-style program: a stack of byte readers made of the
 * main program plus any called subroutines, an int operand stack, a 32-slot storage table, and
 * flags that end the run. nextInstruction takes tokens from the top reader, and the operators then
 * push, pop, call subroutines or set a result. Error conditions such as popping an empty stack, a
 * reader overrun or too deep a nesting go through halt, which sets both done and aborted.
 * setResult and markDone end the run normally.
 */
package com.drarorel.tika.asp.words.internal;

final class CharStringContext {
	public CharStringContext(byte[] stream, IndexedBlobTable primaryTable, IndexedBlobTable secondaryTable) {
        this.primaryTable = primaryTable;
        this.secondaryTable = secondaryTable;
        // The main program is the bottom reader, and popStream never removes it, so currentStream
        // always has a reader to peek.
        stack.push(new CharStringReader(stream));
    }

    public final int getValueCount() {
    	return values.getCount();
    }
    
    public final int getPosition() {
        return position;
    }
    public final void setPosition(int value) {
        position = value;
    }
    
    public final boolean isFinished() {
        return finished;
    }
    
    public final void finish(boolean value) {
        finished = true;
    }
    
    // The Index Table stores any values referenced by the Storage Index (put, get) operators.
    public final int[] getIndexTable() { 
    	return indexTable;
    }

    public final boolean isDone() {
        return done;
    }
    public final int getResultFirst() {
        return resultFirst;
    }
    public final int getResultSecond() {
        return resultSecond;
    }
    public final boolean hasResult() {
        return resultSet;
    }
    public final boolean isAborted() {
        return aborted;
    }
    
    public final CharStringToken nextInstruction() {
        // An exhausted reader yields a synthetic token instead of a read: an exhausted subroutine
        // yields OpClearStack, and the exhausted main program yields OpReturn, which ends the run
        // through markDone or setResult.
        if (currentStream().hasMore() == false) {
        	// At the end of a subroutine, a clear-stack instruction is produced;
        	// at the end of the main stream, a return instruction is produced.
        	if (hasNested())
                return new OpClearStack();

            return new OpReturn();
        }
        
        CharStringToken item = currentStream().readToken();
        // Overrun is checked after reading, so a token cut off at the end of the data is discarded
        // and the run aborts; the null returned is never executed, because ProgramRunner checks
        // isAborted first.
        if (currentStream().isOverrun()) {
            halt();
            return null;
        }
        
        return item;
    }
    
    public final void halt() {
        done = true;
        aborted = true;
    }
    
    public final byte readByte() {
    	if (this.currentStream().hasMore() == false)
            halt();
        
        return this.currentStream().readByte();
    }

    public final void push(int value) {
        values.push(value);
    }
    
    public final int pop() {
    	// An empty stack aborts the run and yields 0 so the operator can still finish; because
    	// halt also sets done, ProgramRunner leaves its loop after this instruction and reports
    	// the run invalid.
    	if (values.getCount() == 0) {
            halt();
            return 0;
        }
        
        return values.pop();
    }
    
    public final void clearValues() {
    	values.clear();
    }
    
    public final void callPrimary(int value) {
    	pushSubstream(primaryTable, value);
    }
    public final void callSecondary(int value) {
    	pushSubstream(secondaryTable, value);
    }
    
    private void pushSubstream(IndexedBlobTable table, int biasedIndex) {
        // Up to 18 readers can be stacked, the main program plus 17 nested; a call made at that
        // depth aborts the whole run rather than being ignored.
        if (this.stack.size() > 17) {
        	// If there are more than 17 nested streams, abort the glyph immediately to prevent
            // excessive recursion during subroutine calls.
            halt();
            return;
        }

        // Subroutine numbers are biased depending on the number of entries in the table.
        int index = resolveIndex(table.getEntryCount(), biasedIndex);
        // With a table of 100 entries the bias is 107, so a biased value of -107 selects entry 0,
        // while -108 falls outside the table and the call is skipped.
        if (index < 0 || index >= table.getEntryCount())
            // Specified subroutine doesn't exist, ignore the call.
            return;
        
        byte[] stream = table.getEntry(index);
        this.stack.push(new CharStringReader(stream));
    }
    
    private static int resolveIndex(int count, int index){
        // The bias depends only on the table's entry count: below 1240 it is 107, below 33900 it
        // is 1131, and from then on 32768.
        if (count < 1240)
            return index + 107;
        else if (count < 33900)
            return index + 1131;
        else
            return index + 32768;
    }

    public final void popStream() {
        // The main reader is always kept, so currentStream never peeks an empty stack.
        if (this.stack.size() > 1)
            this.stack.pop();
    }

    public final void markDone() {
        done = true;
    }
    
    public final void setResult(int x, int y) {
        resultSet = true;
        resultFirst = x;
        resultSecond = y;
        // Setting a result also ends the run, so ProgramRunner's loop stops after this
        // instruction.
        done = true;
    }
    
    /**
     * True for the first moveto of the glyph (then false): the first move only starts the outline
     * at the glyph origin.
     */
    public final boolean isFirstMove() {
        if (moved)
            return false;
        moved = true;
        return true;
    }

    /** Moves the current point by dx and dy. */
    public final void moveTo(int dx, int dy) {
        currentX += dx;
        currentY += dy;
    }

    /** Whether the glyph's width was given (it is given once, before the first hint or drawing operator). */
    public final boolean hasWidth() {
        return widthSet;
    }

    public final void setWidth(int value) {
        width = value;
        widthSet = true;
    }

    /**
     * The width of a glyph that gives none: the nominal width of the font's Private DICT. The
     * program runs without the Private DICT, so it is 0 here.
     */
    public final int getDefaultWidth() {
        return nominalWidth;
    }

    private CharStringReader currentStream() {
    	return this.stack.peek();
    }
    // Denotes if the current environment has nested streams (that is, a subroutine has been called).
    private boolean hasNested() { 
    	if (this.stack.size() > 1)
            return true;
        return false;
    }
    // Denotes if all operations have been completed in this context, and the glyph is finished.
    private boolean done;
    // Denotes if the receiver has been aborted (e.g. due to stack overflow, or invalid program),
    // and no results can be retrieved.
    private boolean aborted;

    private IndexedBlobTable primaryTable;
    private IndexedBlobTable secondaryTable;
    
    private ObjectStack<CharStringReader> stack = new ObjectStack<CharStringReader>();
    private int position;
    
    private IntStack values = new IntStack(48);
    
    private boolean finished; // Denotes if the program has been terminated properly.
    // Denotes if a pair of result values has been set.
    private boolean resultSet;
    private int resultFirst;
    private int resultSecond;
    
    /**
     * The storage table read by OpGet; indexes outside 0 to 31 are ignored there.
     */
    private int[] indexTable = new int[32];

    private boolean moved;
    private int currentX;
    private int currentY;
    private boolean widthSet;
    private int width;
    private final int nominalWidth = 0;
}
