/*
 * Executes one program against the primary and secondary tables and reports whether it produced a
 * result pair. run builds a fresh CharStringContext each time, then fetches and executes tokens
 * until the context reports done, and treats any abort as an invalid result. A valid pair is
 * passed through CffStandardEncoding.lookupCode before being stored in the two value fields.
 */
package com.drarorel.tika.asp.words.internal;

final class ProgramRunner {
	public ProgramRunner(byte[] charString, IndexedBlobTable primaryTable, IndexedBlobTable secondaryTable) {
        this.primaryTable = primaryTable;
        this.secondaryTable = secondaryTable;
        this.program = charString;
    }
	
	public final int getFirstValue() {
        return firstValue;
    }
	public final int getSecondValue() {
        return secondValue;
    }
    
    public final boolean isValid() {
        return valid;
    }
    
    public final void run() {
    	CharStringContext context = new CharStringContext(this.program, this.primaryTable, this.secondaryTable);
    	do {
    		CharStringToken instruction = context.nextInstruction();
    		// Checking before execution keeps the null token returned on an overrun from ever
    		// being executed.
    		if (context.isAborted())
    			// Glyph is flagged as aborted
                break;
    		
    		instruction.execute(context);
    	} while (context.isDone() == false);
    	
    	if (context.isAborted()) { // Glyph is flagged as aborted
            valid = false;
            return;
        }
    	
    	// A run that ends normally but never set a result, for example through markDone, also
    	// counts as invalid, and the two values then keep their previous contents.
    	valid = context.hasResult();
    	if (valid) {
    		new CffStandardEncoding();
    		firstValue = CffStandardEncoding.lookupCode(context.getResultFirst());
    		secondValue = CffStandardEncoding.lookupCode(context.getResultSecond());
    	}
    }
    
    private byte[] program;
    private int firstValue;
    private int secondValue;
    private boolean valid;
    private IndexedBlobTable primaryTable;
    private IndexedBlobTable secondaryTable;
}
