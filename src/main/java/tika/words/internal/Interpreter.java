/*
 * Runs a stack machine over a stack of byte readers: the base code is pushed at construction, and
 * branchA or branchB push blobs from the primary or secondary BlobTable as nested readers.
 * Operations exchange integers through an IntStack of initial capacity 48 and a 32-slot register
 * array. Flags record how the run stopped: halt sets both halted and error, while markStopped and
 * setResult stop without error, and setResult also stores two values.
 */
package tika.words.internal;

final class Interpreter
{
    private BlobTable primaryLinks;
    private BlobTable secondaryLinks;

    private ObjectStack<CharStringReader> streamStack =
        new ObjectStack<CharStringReader>();

    public Interpreter(byte[] buf, BlobTable primaryLinks,
        BlobTable secondaryLinks)
    {
        this.primaryLinks = primaryLinks;
        this.secondaryLinks = secondaryLinks;

        streamStack.push(new CharStringReader(buf));
    }

    public final int getOutputCount()
    {
        return stack.getCount();
    }

    private int index;

    public final int getIndex()
    {
        return index;
    }

    public final void setIndex(int value)
    {
        index = value;
    }

    private boolean done;

    public final boolean isDone()
    {
        return done;
    }

    public final void finish(boolean isDone)
    {
        done = true;
    }

    private int[] registers = new int[32];

    public final int[] getRegisters()
    {
        return registers;
    }

    private boolean halted;

    public final boolean isHalted()
    {
        return halted;
    }

    private int resultA;

    public final int getResultA()
    {
        return resultA;
    }

    private int resultB;

    public final int getResultB()
    {
        return resultB;
    }

    private boolean hasResult;

    public final boolean hasResult()
    {
        return hasResult;
    }

    private boolean error;

    public final boolean isError()
    {
        return error;
    }

    public final Operation nextOperation()
    {
        // When the top reader is exhausted, a nested reader yields a ClearOperator and the base
        // reader yields a RectOp, so the end of the main code still produces a closing operation.
        if (!currentStream().hasMore())
        {
            if (hasNestedStream())
            {
                return new ClearOperator();
            }
            else
            {
                return new RectOp();
            }
        }

        Operation op = currentStream().readOperand();
        // Reading past the end halts with error and returns null; Runner checks isError before
        // executing, so the null operation is never run.
        if (currentStream().isEof())
        {
            halt();
            return null;
        }
        return op;
    }

    public final void halt()
    {
        halted = true;
        error = true;
    }

    public final byte readByte()
    {
        // An exhausted reader halts with error before this read.
        if (!currentStream().hasMore())
            halt();
        return currentStream().readByte();
    }

    private IntStack stack = new IntStack(48);

    public final void push(int value)
    {
        stack.push(value);
    }

    public final int popInt()
    {
        // An empty stack halts with error and returns 0 instead of throwing, so the operation
        // finishes and the run loop then stops.
        if (stack.getCount() == 0)
        {
            halt();
            return 0;
        }
        return stack.pop();
    }

    public final void clearStack()
    {
        stack.clear();
    }

    public final void branchA(int idx)
    {
        pushLink(primaryLinks, idx);
    }

    public final void branchB(int idx)
    {
        pushLink(secondaryLinks, idx);
    }

    private void pushLink(BlobTable table, int idx)
    {
        // The check runs before the push, so at most 18 readers can be on the stack.
        if (streamStack.size() > 17)
        {
            halt();
            return; // stack depth is too big
        }

        // The raw operand is biased before use; for example, with 10 blobs, index -107 resolves to
        // blob 0.
        int subrIdx = resolveOffset(table.getCount(), idx);
        if (subrIdx < 0 || subrIdx >= table.getCount())
            return; // skip this invalid subr

        byte[] data = table.getBlob(subrIdx);

        // push the subr data onto the stream stack
        streamStack.push(new CharStringReader(data));
    }

    // the bias added to the index depends on the table size
    private static int resolveOffset(int nTotalSubrs, int nIdx)
    {
        int toReturn = -1;
        // Tables under 1240 entries add 107, tables under 33900 add 1131, and larger ones add
        // 32768; for example, 2000 blobs with index -1131 give 0.
        if (nTotalSubrs < 1240)
        {
            toReturn = nIdx + 107;
        }
        else if (nTotalSubrs < 33900)
        {
            toReturn = nIdx + 1131;
        }
        else
        {
            toReturn = nIdx + 32768;
        }

        return toReturn;
    }

    public final void popStream()
    {
        // The base reader is never popped, so currentStream always has a reader to peek.
        if (streamStack.size() > 1)
            streamStack.pop(); // nested subr
    }

    public final void markStopped()
    {
        // Stops the run loop without flagging an error, unlike halt.
        halted = true;
    }

    public final void setResult(int valueA, int valueB)
    {
        hasResult = true;
        resultA = valueA;
        resultB = valueB;
        markStopped();
    }

    private CharStringReader currentStream()
    {
        return streamStack.peek();
    }

    private boolean hasNestedStream()
    {
        return streamStack.size() > 1;
    }
}
