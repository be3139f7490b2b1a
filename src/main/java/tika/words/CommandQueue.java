/*
 * Holds pairs of a drawing operation and an Instruction in arrival order; flush passes each pair,
 * oldest first, to the instruction's own handler.
 */
package tika.words;

import java.util.LinkedList;

final class CommandQueue {
    final void enqueue(Object screenOp, Instruction instruction) {
        this.queue.addLast(new Object[]{screenOp, instruction});
    }

    private void dequeueInto(Object[] operation) {
        Object[] oldestOperation = this.queue.removeFirst();
        System.arraycopy(oldestOperation, 0, operation, 0, 2);
    }

    final boolean isEmpty() {
        return this.queue.size() <= 0;
    }

    final void flush() throws Exception {
        Object[] operation = new Object[2];
        // Emptiness is rechecked each pass, so pairs a handler enqueues mid-flush are handled too;
        // an exception leaves later pairs queued.
        while (!this.isEmpty()) {
            this.dequeueInto(operation);
            Object drawingOp = operation[0];
            Instruction instruction = (Instruction)operation[1];
            instruction.getHandler().handleAsyncMessage(drawingOp, instruction);
        }
    }

    private LinkedList<Object[]> queue = new LinkedList<>();
}
