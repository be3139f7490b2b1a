/*
 * Base class of formula operator tokens: each subclass supplies its precedence type and overrides
 * only the predicates that apply to it. NegatedOffsetOperator, for example, has type 1 and answers
 * true to isParagraph and isTable.
 */
package com.drarorel.tika.asp.words;

/**
 * An operator token of a field formula, as FormulaParser keeps it on its operator stack. The type
 * is the precedence class: when an operator arrives, operators on the stack whose type is lower
 * or equal are emitted first. The predicates tell the special tokens apart; every one of them is
 * false unless a subclass says otherwise.
 */
abstract class NodeState
{
    /**
     * The precedence class of the operator; lower types bind tighter.
     */
    abstract int getType();

    /**
     * True for the closing parenthesis, which pops the operators down to its opening one.
     */
    boolean isSection()
    {
        // Only a subclass that overrides this is treated as the closing parenthesis.
        return false;
    }

    /**
     * True for the opening parenthesis, which starts a group on the operator stack.
     */
    boolean isContainer()
    {
        return false;
    }

    /**
     * True for an operator that may stand before its operand, such as a leading minus sign.
     */
    boolean isParagraph()
    {
        return false;
    }

    /**
     * True for an operator that takes a single operand.
     */
    boolean isTable()
    {
        return false;
    }
}
