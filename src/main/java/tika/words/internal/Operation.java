/*
 * Every runnable step implements execute and receives the Interpreter whose stack and flags it
 * changes.
 */
package tika.words.internal;

/**
 * Represents a single interpreter operation.
 */
abstract class Operation
{
    public abstract void execute(Interpreter ip);
}
